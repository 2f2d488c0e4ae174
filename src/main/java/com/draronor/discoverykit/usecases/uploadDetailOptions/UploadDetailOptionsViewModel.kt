/*
 * Builds the list of actions offered for one upload and carries out the one the user picks. The
 * list is chosen from the video's uploadStatus and error and posted to optionsLiveData. It is
 * rebuilt whenever the video's status observable emits or IrisQueue calls onUploadStatusChanged.
 * onResume and onPause must be called in pairs so the subscription and the queue listener entry
 * are released. optionSelected sends each action to a private handler. Several handlers first
 * require the user's input to equal GauthGenerator.generateGauth(), run storage work on
 * GlobalScope, and then navigate through navFragments.
 */
package com.draronor.discoverykit.usecases.uploadDetailOptions

import android.app.Activity
import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.draronor.discoverykit.R
import com.draronor.discoverykit.data.IrisVideoDataManager
import com.draronor.discoverykit.data.common.Result
import com.draronor.discoverykit.data.login.LoginManager
import com.draronor.discoverykit.managers.ConnectivityManager
import com.draronor.discoverykit.model.AuthStatus
import com.draronor.discoverykit.model.IrisUser
import com.draronor.discoverykit.model.IrisVideo
import com.draronor.discoverykit.model.UploadStatus
import com.draronor.discoverykit.model.UploadStatusListener
import com.draronor.discoverykit.usecases.dashboard.presentation.view.DashboardFragment
import com.draronor.discoverykit.usecases.login.LoginFragment
import com.draronor.discoverykit.usecases.systemCheck.presentation.view.SystemCheckFragment
import com.draronor.discoverykit.utils.Alerts
import com.draronor.discoverykit.utils.GauthGenerator
import com.draronor.discoverykit.utils.IrisLocalError
import com.draronor.discoverykit.utils.IrisQueue
import com.draronor.discoverykit.utils.NavFragments
import com.draronor.discoverykit.utils.ReviewVideo
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * lifeCycleOwner scopes the observer on the login fragment's result. When navFragments is null,
 * every navigation step (diagnose, login, going back) is skipped silently.
 */
class UploadDetailOptionsViewModel(
    application: Application,
    var irisVideo: IrisVideo,
    var lifeCycleOwner: LifecycleOwner,
    private val activity: Activity,
    private val navFragments: NavFragments?
) : AndroidViewModel(application), UploadStatusListener {

    /**
     * Always written with postValue, so updates may come from any thread. Observers get the latest
     * list, and intermediate lists can be merged away.
     */
    private val _optionsLiveData = MutableLiveData<List<UploadOptionsAction>>()
    val optionsLiveData: LiveData<List<UploadOptionsAction>>
        get() = _optionsLiveData

    /**
     * Carries user-facing messages from the save-to-gallery flow, for both failure and success.
     */
    val showSnackbar = MutableLiveData<String>()
    private val irisVideoData = IrisVideoDataManager(application)
    private val connectivity = ConnectivityManager(application)
    private val context = getApplication<Application>().applicationContext

    /**
     * Posts a provisional list until the first refresh. It builds this list inline because the
     * option lists declared below are not yet initialized while this block runs.
     */
    init {
        _optionsLiveData.postValue(
            listOf(
                DeleteUploadOptionAction(application.getString(R.string.upload_view_btn_cancel),null),
                RetryUploadOptionAction(application.getString(R.string.upload_view_btn_retry),null),
                DiagnoseUploadOptionAction(application.getString(R.string.upload_option_disagnose),null)
            )
        )
    }

    /**
     * Posted when uploadStatus is completed.
     */
    private val completedOptions = listOf(
        DeleteUploadOptionAction(application.getString(R.string.upload_view_btn_cancel),null),
        ReviewUploadOptionAction(application.getString(R.string.customize_button_review),null)
    )
    /**
     * Posted for an error status whose error is not IrisLocalError.NoUserSetReflection.
     */
    private val errorOptions = listOf(
        DeleteUploadOptionAction(application.getString(R.string.upload_view_btn_cancel),null),
        RetryUploadOptionAction(application.getString(R.string.upload_view_btn_retry),null),
        SaveToGalleryUploadOptionAction(application.getString(R.string.upload_option_save_gallery),null),
        DiagnoseUploadOptionAction(application.getString(R.string.upload_option_disagnose),null),
        CreateNewReflectionUploadOptionAction(application.getString(R.string.upload_option_new_reflection),null),
        EditPasswordUploadOptionAction(application.getString(R.string.upload_option_edit_password),null),
        EditUserUploadOptionAction(application.getString(R.string.upload_option_edit_user),null)
    )
    /**
     * Posted for the NoUserSetReflection error. Compared with errorOptions, it drops retry, new
     * reflection and edit password.
     */
    private val errorNoUserOptions = listOf(
        DeleteUploadOptionAction(application.getString(R.string.upload_view_btn_cancel),null),
        SaveToGalleryUploadOptionAction(application.getString(R.string.upload_option_save_gallery),null),
        DiagnoseUploadOptionAction(application.getString(R.string.upload_option_disagnose),null),
        EditUserUploadOptionAction(application.getString(R.string.upload_option_edit_user),null)
    )
    /**
     * Posted for every status other than completed or error.
     */
    private val uploadingOptions = listOf(
        DeleteUploadOptionAction(application.getString(R.string.upload_view_btn_cancel),null),
        RetryUploadOptionAction(application.getString(R.string.upload_view_btn_retry),null),
        SaveToGalleryUploadOptionAction(application.getString(R.string.upload_option_save_gallery),null)
    )

    /**
     * Non-null only between onResume and onPause.
     */
    private var statusDisposable : Disposable? = null
    fun onResume(){
        // The emitted value is ignored. refresh reads the irisVideo field, so each emission
        // re-derives the list from the video's current state.
        statusDisposable = irisVideo.statusObservable.subscribe {
            refresh()
        }
        // Registers this object in the queue's listener map, keyed by itself, so that
        // onUploadStatusChanged is called for this video.
        IrisQueue.getInstance().statusListeners[this] = irisVideo
    }

    fun onPause(){
        // Releasing both the subscription and the map entry stops refreshes while paused. It also
        // drops the queue's reference to this object.
        statusDisposable?.dispose()
        statusDisposable = null
        IrisQueue.getInstance().statusListeners.remove(this)
    }

    fun refresh() = refreshState(irisVideo)

    /**
     * EditPassword opens login with the reflection's existing user prefilled. EditUser opens it
     * with no user, and only after the entered code matches.
     */
    fun optionSelected(option: UploadOptionsAction) {
        when(option){
            is DeleteUploadOptionAction -> deleteVideo(irisVideo)
            is RetryUploadOptionAction -> retry(irisVideo)
            is SaveToGalleryUploadOptionAction -> saveVideoToGallery(irisVideo)
            is DiagnoseUploadOptionAction -> navFragments?.add(SystemCheckFragment())
            is ReviewUploadOptionAction -> review(irisVideo)
            is EditPasswordUploadOptionAction -> editUser(irisVideo, irisVideo.reflection?.user)
            is EditUserUploadOptionAction -> {
                Alerts.showInputAlert(activity,activity.getString(R.string.otp_input_description),null,{},{
                    // An entry that does not match does nothing.
                    if(GauthGenerator.generateGauth() == it) editUser(irisVideo)
                })

            }
            is CreateNewReflectionUploadOptionAction -> GlobalScope.launch{ createNewReflection(irisVideo) }
        }
    }

    /**
     * The error is cleared before asking the queue to retry. The screen then closes right away,
     * without waiting for the upload.
     */
    private fun retry(video: IrisVideo) {
        video.error = null
        IrisQueue.getInstance().retryIfNoUploading()
        navFragments?.goBack()
    }

    private fun editUser(video: IrisVideo, user: IrisUser? = null, errorMessage: String? = null) {
        // Checks connectivity before anything is created. When offline, it shows a warning and
        // leaves the video untouched.
        if (!connectivity.isCurrentlyConnected()) {
            Alerts.showWarningError(activity,
            "Offline",
                context.resources.getString(R.string.error_login_no_internet_connection),null)
            return
        }
        val loginFragment = LoginFragment.create(user)
        // The observer is tied to lifeCycleOwner, so results arrive only while that owner is
        // active.
        loginFragment.result.observe(lifeCycleOwner, Observer {
            when (it) {
                is Result.Ok -> {
                    // On success, the new user is stored on the reflection, the error is cleared,
                    // the status is set to queued and the upload attempts are reset. Only then is
                    // the video persisted in the background, so the saved copy holds all of these
                    // changes.
                    video.reflection?.user = it.value
                    video.error = null
                    video.uploadStatus = UploadStatus.queued
                    video.restartUploadAttempts()
                    GlobalScope.launch {
                        irisVideoData.updateVideo(video)
                    }
                }
                is Result.Err -> {
                    // On failure, the error text is handed back to the login fragment, which stays
                    // open.
                    loginFragment.errorMessage = it.error.localizedMessage
                }
            }
        })
        navFragments?.add(loginFragment)
    }

    /**
     * Clears the reflection id, the user's authorization key and auth status, and the aws details.
     * The video is persisted before IrisQueue.restart, so the restart works from the cleared
     * state.
     */
    private suspend fun createNewReflection(video: IrisVideo)
    {
        video.reflection?.reflectionId = null
        video.reflection?.user?.authorizationKey = null
        video.reflection?.user?.authStatus = AuthStatus.Unknown
        video.awsDetails = null
        irisVideoData.updateVideo(video)
        IrisQueue.getInstance().restart(video)
    }

    private fun refreshState(video: IrisVideo) {
        // For example, status error with NoUserSetReflection posts four options. Status error with
        // any other error posts seven. Status completed posts two.
        when (video.uploadStatus) {
            UploadStatus.completed -> _optionsLiveData.postValue(completedOptions)
            UploadStatus.error -> {
                if (video.error is IrisLocalError.NoUserSetReflection) {
                    _optionsLiveData.postValue(errorNoUserOptions)
                } else {
                    _optionsLiveData.postValue(errorOptions)
                }
            }
            else -> _optionsLiveData.postValue(uploadingOptions)
        }
    }

    private fun saveVideoToGallery(video: IrisVideo) {
        // The progress dialog opens before the code prompt. Cancelling the prompt dismisses it.
        val progressAlert = Alerts.showProgressDialog(activity,"Decrypting ...")
        progressAlert.progressBar.isIndeterminate = false
        Alerts.showInputAlert(activity,activity.getString(R.string.otp_input_description),null,{ progressAlert.dialog.dismiss() },{

            // The work runs on the io scheduler and results arrive on the main thread. Each
            // emitted Int is shown as a percentage.
            saveVideoGallery(video, it)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        {
                            Log.d("Decrypting","progress: $it")
                            progressAlert.progressBar.progress = it
                            progressAlert.textView.text = "$it% Decrypted"
                        },
                        {
                            // A wrong code reaches this branch too, because saveVideoGallery then
                            // returns an error observable carrying the otp_invalid text.
                            progressAlert.dialog.dismiss()
                            showSnackbar.postValue(it.localizedMessage)
                        },
                        {
                            progressAlert.dialog.dismiss()
                            showSnackbar.postValue("The video has been saved into your gallery")
                        }
                    )
        })
    }

    private fun review(video: IrisVideo) {
        ReviewVideo.review(activity, video)
    }

    /**
     * Returns a progress stream when otp matches the generated code. Otherwise it returns a stream
     * that fails at once, so the caller handles both cases in one subscription.
     */
    private fun saveVideoGallery(video: IrisVideo, otp: String): Observable<Int> {
        return if (GauthGenerator.generateGauth() == otp) {
            irisVideoData.saveVideoToGallery(irisVideo)
        } else {
            Observable.error { Error(activity.getString(R.string.otp_invalid)) }
        }
    }

    private fun deleteVideo(video: IrisVideo) {
        // An uploaded video needs only a confirm dialog. After deleting, it stays on the current
        // screen.
        if (video.isUploaded) {
            activity.let {
                Alerts.showChooseError(
                    it, context.getString(R.string.uploads_delete_title_warning),
                    context.getString(R.string.uploads_delete_desc_warning),
                    {
                        GlobalScope.launch { delete(video) }
                    },
                    {}
                )
            }
        } else {
            // For a video not yet uploaded whose reflection has a user, a login prompt opens with
            // the username filled in. The password can be either the generated code or the user's
            // real password.
            val existing = video.reflection?.user?.let { user ->
                Alerts.showLoginAlert(activity, video.reflection?.user?.username,
                    context.getString(R.string.uploads_delete_existing_desc_warning),{ password ->
                        if(password == GauthGenerator.generateGauth()) {
                            GlobalScope.launch {
                                delete(video)
                                withContext(Dispatchers.Main) {
                                    navFragments?.goBack(DashboardFragment::class)
                                }
                            }
                            // A matching generated code deletes the video directly and skips the
                            // login attempt below.
                            return@showLoginAlert
                        }
                        GlobalScope.launch {
                            val loginManager = LoginManager(context)
                            // login2 runs inside the coroutine. The username is force-unwrapped,
                            // so a user with a null username throws here.
                            val result = loginManager.login2(user.username!!,password)
                            if(result is Result.Err){
                                withContext(Dispatchers.Main){
                                    // A failed login shows the error and leaves the video in
                                    // place.
                                    Alerts.showError(activity,result.error,null)
                                }
                                return@launch
                            }
                            if(result is Result.Ok){
                                delete(video)
                                withContext(Dispatchers.Main) {
                                    navFragments?.goBack(DashboardFragment::class)
                                }
                                return@launch
                            }
                        }

                    },null,context.getString(R.string.upload_delete_text),null)
            }
            // existing is null when the reflection or its user is null. In that case the generated
            // code alone authorizes the delete.
            if (existing == null) {
                requestOtpForDelete(
                    video,
                    context.getString(R.string.uploads_delete_existing_desc_warning)
                )
            }
        }
    }

    private suspend fun delete(video: IrisVideo) {
        // The video is removed from the queue first, then its stored data is deleted.
        IrisQueue.getInstance().remove(video)
        irisVideoData.deleteVideo(video)
    }

    private fun requestOtpForDelete(video: IrisVideo, message: String? = null) {

        // Each wrong entry opens a new prompt whose message becomes otp_invalid. A match deletes
        // the video and returns to DashboardFragment on the main thread.
        Alerts.showInputAlert(activity, message) {
            if (GauthGenerator.generateGauth() == it) {
                GlobalScope.launch {
                    delete(video)
                    withContext(Dispatchers.Main) {
                        navFragments?.goBack(DashboardFragment::class)
                    }
                }
            } else requestOtpForDelete(
                video,
                context.resources.getString(R.string.otp_invalid)
            )
        }

    }

    /**
     * Uses the video passed in by the queue, not the irisVideo field.
     */
    override fun onUploadStatusChanged(status: IrisVideo) {
        refreshState(status)
    }
}
