package com.draronor.discoverykit.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.draronor.discoverykit.model.IrisChronosMetadata

@Dao
internal interface ChronosMetadataDao {
    @Insert
    suspend fun insertAll(metadata: IrisChronosMetadata): Long

    @Update
    suspend fun updateMetadata(vararg metadata: IrisChronosMetadata)

    @Query("SELECT * from ChronosMetadata where id = :id LIMIT 1")
    suspend fun loadMetadataById(id: Int): IrisChronosMetadata?
}
