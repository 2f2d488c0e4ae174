/*
 * Singleton that reports the video in progress, taking the uploader's current upload first and
 * otherwise the first queued video. It emits that video on a subject whenever currentVideoChanged
 * is called.
 */
package com.draronor.discoverykit.utils

import com.draronor.discoverykit.model.IrisVideo

import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

class CurrentVideoManager {

    companion object {
        val instance: CurrentVideoManager = CurrentVideoManager()
    }

    /**
     * The getter recomputes on every read, so assigned values are never returned.
     */
    var currenVideoInProgress : IrisVideo? = null
        get() {

            val currentVideoUpload = uploader.currentVideoUpload

            return currentVideoUpload ?: queue.getAllVideos().firstOrNull()
        }

    var mObservable: Subject<IrisVideo>

    init {

        // A PublishSubject reaches only current subscribers, so earlier emissions are lost to
        // later ones.
        mObservable = PublishSubject.create()

        // The built-in subscriber maps each video to its string form and prints it.
        mObservable.map {

            doMethod2()
            it.toString()

        }.subscribe {

            println(it)
        }
    }

    private val uploader = IrisUploader.getInstance()
    private val queue = IrisQueue.getInstance()

    fun currentVideoChanged() {
        // Nothing is emitted when neither an upload nor a queued video exists.
        currenVideoInProgress?.let { mObservable.onNext(it) }
    }

    private fun canVideoBeCurrentOne(video: IrisVideo) : Boolean {
        return !uploader.isUploading()
    }

    fun doMethod2() {
    }
}
