/*
 * Creates, reads and updates a reflection's Chronos metadata through the DAO from the shared
 * AppDatabase instance. Every method suspends on DAO calls. A reflection refers to its metadata
 * through chronosMetadataId.
 */
package com.draronor.discoverykit.data

import android.content.Context
import com.draronor.discoverykit.database.AppDatabase
import com.draronor.discoverykit.database.dao.ChronosMetadataDao
import com.draronor.discoverykit.model.IrisChronosMetadata
import com.draronor.discoverykit.model.IrisReflection

class ChronosMetaManager(val context: Context) {

    private val metadataDao: ChronosMetadataDao

    init {
        metadataDao = AppDatabase.getInstance(context).chronosMedatadaDao()
    }

    /**
     * Inserts a row whose fields are null except the last, which is 0, then reloads it by the
     * returned row id so the result carries its generated id. Links it into the reflection in
     * memory only. The !! throws if the reload finds nothing.
     */
    suspend fun new(reflection: IrisReflection): IrisChronosMetadata {
        val newChronosMetadata =  IrisChronosMetadata(null, null, null, null, null, null, null, null, 0)
        val id = metadataDao.insertAll(newChronosMetadata)
        val metadata = metadataDao.loadMetadataById(id.toInt())
        //update reflection metadata
        reflection.chronosMetadata = metadata
        reflection.chronosMetadataId = metadata?.id

        return metadata!!
    }

    suspend fun metadataFrom(reflection: IrisReflection): IrisChronosMetadata? {
        // A reflection with no metadata id returns null without touching the database.
        val metadataId = reflection.chronosMetadataId ?: return null
        return metadataDao.loadMetadataById(metadataId)
    }

    suspend fun saveMetadata(metadata: IrisChronosMetadata) {
        metadataDao.updateMetadata(metadata)
    }

}
