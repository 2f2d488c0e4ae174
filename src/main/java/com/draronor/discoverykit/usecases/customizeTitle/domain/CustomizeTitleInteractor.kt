/*
 * Declares the domain operations for customizing a video's title: finding the personal user and
 * its title, logging in, loading and cancelling videos, queueing them and creating and saving
 * reflections. Suspend members must be called from a coroutine.
 */
package com.draronor.discoverykit.usecases.customizeTitle.domain

import com.draronor.discoverykit.data.common.Result
import com.draronor.discoverykit.model.IrisReflection
import com.draronor.discoverykit.model.IrisUser
import com.draronor.discoverykit.model.IrisVideo

interface CustomizeTitleInteractor {
    suspend fun getPersonalUser(): IrisUser?
    fun titleForUser(user: IrisUser): String?
    fun isPersonalDevice(): Boolean
    /**
     * Not a suspend function, so the outcome is reported through the callback.
     */
    fun loginWithPersonalDevice(callback: (Result<IrisUser, Error>) -> Unit)
    suspend fun videoById(id: Int): IrisVideo?
    suspend fun newReflectionFromVideo(video: IrisVideo): IrisReflection
    suspend fun saveReflection(reflection: IrisReflection)
    suspend fun cancelVideo(video: IrisVideo)
    fun addVideoToQueue(video: IrisVideo)


}
