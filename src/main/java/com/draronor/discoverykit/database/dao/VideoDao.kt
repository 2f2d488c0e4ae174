package com.draronor.discoverykit.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.draronor.discoverykit.model.IrisVideo

@Dao
internal interface VideoDao {
    @Insert
    suspend fun insertAll(user: IrisVideo): Long

    @Delete
    suspend fun delete(vararg videos: IrisVideo): Int

    @Update
    suspend fun updateVideos(vararg users: IrisVideo)

    @Query("SELECT * FROM IrisVideo ORDER BY isUploaded, recordStartTime DESC LIMIT :limit")
    suspend fun videos(limit: Int): List<IrisVideo>

    @Query("SELECT * FROM IrisVideo WHERE isUploaded IS NULL OR isUploaded = 0")
    suspend fun videosNotUploaded(): List<IrisVideo>

    @Query("SELECT * from IrisVideo where id = :id LIMIT 1")
    suspend fun loadVideoById(id: Int): IrisVideo?

    @Query("SELECT * FROM IrisVideo INNER JOIN IrisReflection ON IrisReflection.localId = IrisVideo.reflection WHERE IrisReflection.user = :id")
    suspend fun loadVideosByUserId(id: Int): List<IrisVideo>
}
