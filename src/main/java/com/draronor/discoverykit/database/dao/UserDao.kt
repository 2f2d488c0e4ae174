/*
 * Declares the queries Room generates for the IrisUser table; the insert and count calls block and
 * must run off the main thread, while the rest suspend or return LiveData.
 */
package com.draronor.discoverykit.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.draronor.discoverykit.model.IrisUser

@Dao
internal interface UserDao {
    /**
     * With IGNORE, a row whose key already exists is left untouched and the returned row id is -1.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertAll(user: IrisUser): Long

    @Update(onConflict = OnConflictStrategy.REPLACE)
    suspend fun updateUsers(vararg users: IrisUser)

    @Delete
    suspend fun delete(user: IrisUser): Int

    @Query("SELECT * FROM IrisUser u")
    fun usersInDatabase(): LiveData<List<IrisUser>>

    @Query("SELECT COUNT(*) FROM IrisUser u")
    fun usersCount(): Int

    @Query("SELECT * FROM IrisUser u WHERE u.username = :username LIMIT 1")
    suspend fun loadUserByName(username: String): IrisUser?

    @Query("SELECT * FROM IrisUser u WHERE u.idLocal = :id LIMIT 1")
    suspend fun loadUserById(id: Int): IrisUser?
}
