package com.draronor.discoverykit.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.draronor.discoverykit.model.IrisReflection

@Dao
internal interface ReflectionDao {
    @Insert
    suspend fun insertAll(reflection: IrisReflection): Long

    @Update
    suspend fun updateReflections(vararg reflections: IrisReflection)

    @Query("SELECT * from IrisReflection where localId = :id LIMIT 1")
    suspend fun loadById(id: Int): IrisReflection?

    @Query("SELECT * from IrisReflection where user = :id")
    suspend fun loadByUserId(id: Int): List<IrisReflection>
}
