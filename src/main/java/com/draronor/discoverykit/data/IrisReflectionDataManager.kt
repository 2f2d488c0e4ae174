/*
 * Creates and loads reflection records for videos through the database's reflection DAO. A new
 * reflection is stored with only the video id filled in, then read back by the row id the insert
 * returned, so the caller and the video both get the stored entry. Loading by video follows the
 * video's reflectionId and attaches the owning user and the metadata built by ChronosMetaManager.
 */
package com.draronor.discoverykit.data

import android.content.Context

import com.draronor.discoverykit.database.AppDatabase
import com.draronor.discoverykit.database.dao.ReflectionDao
import com.draronor.discoverykit.database.dao.UserDao
import com.draronor.discoverykit.model.IrisReflection
import com.draronor.discoverykit.model.IrisUser
import com.draronor.discoverykit.model.IrisVideo

class IrisReflectionDataManager(val context: Context) {

    private val reflectionDao: ReflectionDao = AppDatabase.getInstance(context).reflectionDao()
    private val userDao: UserDao = AppDatabase.getInstance(context).userDao()
    private val chronosMetaManager = ChronosMetaManager(context)

    suspend fun new(video: IrisVideo): IrisReflection {
        val newReflection = IrisReflection(null, video.id, null, null, null, null, null)

        val insertedId = reflectionDao.insertAll(newReflection)
        val newReflectionEntry = reflectionDao.loadById(insertedId.toInt())

        video.reflection = newReflectionEntry
        // Throws if the read-back by the inserted id finds no row.
        return newReflectionEntry!!
    }

    suspend fun saveReflection (reflection: IrisReflection) {
        reflectionDao.updateReflections(reflection)
    }

    suspend fun reflectionFromVideo(irisVideo: IrisVideo) : IrisReflection? {
        // A video without a reflectionId returns null without any database call.
        val reflectionId = irisVideo.reflectionId ?: return null
        val reflection = reflectionDao.loadById(reflectionId)
        if (reflection != null) {
            // The user stays null when the reflection has no userId.
            reflection.user = reflection.userId?.let { userDao.loadUserById(it) }
        }
        // Assigned even when the lookup found nothing, so the video's reflection is overwritten
        // with null in that case.
        irisVideo.reflection = reflection
        if (reflection != null) {
            reflection.chronosMetadata = chronosMetaManager.metadataFrom(reflection)
        }
        return reflection
    }

    suspend fun reflectionsFromUser(user: IrisUser) : List<IrisReflection> {
        return reflectionDao.loadByUserId(user.idLocal!!)
    }
}
