/*
 * Presenter for a screen where a recorded video gets a title before upload. onCreate fills a blank
 * title from the interactor, publishes duration and size text through LiveData, then hands itself
 * to the view on the main thread. nextTapped checks the lesson code when the user's setting is
 * REQUIRED, then queues the upload. cancelTapped asks for confirmation, then cancels the video.
 * Both paths clear the navigation stack and notify the listener, and nextTapped relies on onCreate
 * having set irisReflection first.
 */
package com.draronor.discoverykit.usecases.customizeTitle.presentation.presenter

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.draronor.android_sdk.data.login.IrisLoginSettings
import com.draronor.discoverykit.R
import com.draronor.discoverykit.model.IrisReflection
import com.draronor.discoverykit.model.IrisVideo
import com.draronor.discoverykit.usecases.customizeTitle.domain.CustomizeTitleInteractor
import com.draronor.discoverykit.usecases.customizeTitle.presentation.view.CustomizeTittleFragment
import com.draronor.discoverykit.usecases.customizeTitle.presentation.view.CustomizeTittleView
import com.draronor.discoverykit.utils.NavFragments
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CustomizeTitlePresenter(
    val view: CustomizeTittleView,
    val interactor: CustomizeTitleInteractor,
    val activity: Activity,
    private val scope: CoroutineScope,
    video: IrisVideo,
    val navFragments: NavFragments?,
    var listener: CustomizeTittleFragment.CustomizeTitleListener?
) {

    val irisVideo: IrisVideo = video

    /**
     * Backing fields are set with postValue because onCreate fills them inside the coroutine
     * scope, which may run off the main thread.
     */
    private val _durationText = MutableLiveData<String>()
    private val _sizeText = MutableLiveData<String>()

    val durationText: LiveData<String>
        get() = _durationText

    val sizeText: LiveData<String>
        get() = _sizeText


    // region Init

    lateinit var irisReflection: IrisReflection

    fun onCreate() {
        scope.launch {
            // Throws if the video has no reflection, and irisReflection stays unset.
            irisReflection = irisVideo.reflection!!
            if (irisReflection.tittle.isNullOrBlank()) {
                irisVideo.reflection?.user?.let { user ->
                    irisReflection.tittle = interactor.titleForUser(user)
                }

                // Saved only when a default title was needed; otherwise the stored title stays as
                // it was.
                interactor.saveReflection(irisReflection)
            }
            _durationText.postValue(irisVideo.duration())
            _sizeText.postValue(irisVideo.fileSizeText())

            // The view callback is switched to Main because the scope's dispatcher is not fixed
            // here.
            withContext(Dispatchers.Main) {
                view.onCreateMain(this@CustomizeTitlePresenter)
            }
        }
    }

    // endregion

    // region Actions

    fun nextTapped(tittle: String, lessonCode: String?) {
        var error = false
        irisReflection.tittle = tittle
        if (irisReflection.user?.lessonCodeRequired == IrisLoginSettings.SettingAvailability.REQUIRED) {
            irisReflection.lessonCode = lessonCode
            // A whitespace-only code such as "  " trims to empty and counts as missing.
            if (lessonCode == null || lessonCode!!.trim().isEmpty()) {
                error = true
                view.showError(activity.getString(R.string.customize_error_missing_lesson_code))
            }
        }

        // On error the new title and code stay in memory but nothing is queued or saved.
        if(!error) {
            startUploading()
            scope.launch {
                interactor.saveReflection(irisReflection)
            }
        }
    }

    fun cancelTapped() {
        val title: String = activity.getString(R.string.confirmation_title)
        val msg: String = activity.getString(R.string.confirmation_message)
        view.showAlertConfirmation(title, msg, {
            scope.launch {
                interactor.cancelVideo(irisVideo)
                // Navigation and the listener callback run on Main only after cancelVideo returns.
                withContext(Dispatchers.Main) {
                    goToRecordingView()
                    irisVideo.reflection?.let {
                        listener?.onDeletedReflection(it)
                    }
                }
            }
        })
    }

    fun goToRecordingView(){
        // Does nothing when no navFragments was given.
        navFragments?.removeAll()
    }

    fun startUploading() {
        interactor.addVideoToQueue(irisVideo)
        goToRecordingView()
        irisVideo.reflection?.let {
            listener?.onSavedReflection(it)
        }
    }

    // endregion

}
