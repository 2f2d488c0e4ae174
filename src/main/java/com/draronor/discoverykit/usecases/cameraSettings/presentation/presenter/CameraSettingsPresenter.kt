/*
 * Builds the camera settings menu, sends each chosen entry to a screen or to a remote support
 * session, and runs the manual video upload. The upload goes in a fixed order: a one-time code
 * prompt gates the video picker, and the picked Uri goes to uploadNewManualReflection. That method
 * shows a login screen and, once login succeeds, copies the file in the background, creates the
 * video, its reflection and metadata, and queues the video. The host observes showSnackbar and
 * showLoader for messages and a busy indicator.
 */
package com.draronor.discoverykit.usecases.cameraSettings.presentation.presenter

import android.net.Uri
import androidx.core.app.ComponentActivity
import androidx.lifecycle.MutableLiveData
import com.draronor.discoverykit.BuildConfig
import com.draronor.discoverykit.R
import com.draronor.discoverykit.application.BaseFragment
import com.draronor.discoverykit.data.ChronosMetaManager
import com.draronor.discoverykit.data.IrisReflectionDataManager
import com.draronor.discoverykit.data.IrisVideoDataManager
import com.draronor.discoverykit.data.common.Result
import com.draronor.discoverykit.managers.IrisLantarexManager
import com.draronor.discoverykit.model.IrisUser
import com.draronor.discoverykit.model.IrisVideo
import com.draronor.discoverykit.usecases.about.AboutFragment
import com.draronor.discoverykit.usecases.cameraSettings.domain.model.Action
import com.draronor.discoverykit.usecases.cameraSettings.presentation.view.CameraSettingsView
import com.draronor.discoverykit.usecases.connectionSettings.ConnectionSettingsFragment
import com.draronor.discoverykit.usecases.login.LoginFragment
import com.draronor.discoverykit.usecases.mobileNetwork.MobileNetworkSettingFragment
import com.draronor.discoverykit.usecases.personalSharedSettings.presentation.view.PersonalSettingsFragment
import com.draronor.discoverykit.usecases.regionSettings.presentation.view.RegionFragment
import com.draronor.discoverykit.usecases.systemCheck.presentation.view.SystemCheckFragment
import com.draronor.discoverykit.utils.Alerts
import com.draronor.discoverykit.utils.CurrentVideoManager
import com.draronor.discoverykit.utils.GauthGenerator
import com.draronor.discoverykit.utils.IrisQueue
import com.draronor.discoverykit.utils.NavFragments
import com.draronor.discoverykit.utils.UrlHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.util.Date

/**
 * navigation is nullable, so when it is null every add, goBack and removeAll call is skipped and
 * screen entries do nothing visible.
 */
class CameraSettingsPresenter(val view: CameraSettingsView, val activity: ComponentActivity, val navigation: NavFragments?) {
    private val irisVideoData = IrisVideoDataManager(activity)
    private val irisReflectionData = IrisReflectionDataManager(activity)
    private val chronosMetaManager = ChronosMetaManager(activity)

    /**
     * Receives the invalid-code message when the text entered in the upload prompt does not match
     * the generated code.
     */
    val showSnackbar = MutableLiveData<String>()
    /**
     * Set to true once login succeeds and the copy begins, and back to false after the save and
     * queueing finish.
     */
    val showLoader = MutableLiveData<Boolean>()
    fun onCreate() {
        // Each call builds the list again with freshly loaded strings and drawables.
        view.showSettingOptions(optionsList())
    }

    /**
     * Returns seven actions in a fixed order; in the "beta" build flavor a ConnectionSettings
     * action is added last, making eight. The last two labels are literal text, not string
     * resources.
     */
    private fun optionsList(): List<Action> {
        return listOf<Action>(
            Action.Region(
                activity.getString(R.string.camera_settings_menu_region),
                activity.getDrawable(R.drawable.outline_public_black_36)
            ),
            Action.PersonalSharedDevice(
                activity.getString(R.string.camera_settings_menu_personal_shared),
                activity.getDrawable(R.drawable.outline_person_black_36)
            ),
            Action.RemoteSupport(
                activity.getString(R.string.camera_settings_menu_remote_support),
                activity.getDrawable(R.drawable.outline_perm_phone_msg_black_36)
            ),
            Action.SystemCheck(
                activity.getString(R.string.camera_settings_menu_system_check),
                activity.getDrawable(R.drawable.outline_construction_black_36)
            ),
            Action.MobileNetwork(
                activity.getString(R.string.camera_settings_menu_mobile_network),
                activity.getDrawable(R.mipmap.ic_mobile_network)
            ),
            Action.About(
                activity.getString(R.string.about_title),
                activity.getDrawable(R.drawable.outline_info_black_36)
            ),
            Action.ManualUpload(
                "Manual Upload",
                activity.getDrawable(R.drawable.outline_cloud_upload_white_36)
            )
        ).plus(
            if (BuildConfig.FLAVOR == "beta") {
                listOf(Action.ConnectionSettings("Connection Settings", activity.getDrawable(R.mipmap.ic_connection)))
            } else {
                listOf()
            })
    }

    /**
     * Most actions push a new fragment. RemoteSupport starts a session directly without
     * navigation, and ManualUpload opens the code prompt instead of a screen.
     */
    fun onOptionSelected(action: Action) {
        when (action) {
            is Action.Region -> goToScreen(RegionFragment())
            is Action.PersonalSharedDevice -> goToScreen(PersonalSettingsFragment())
            is Action.SystemCheck -> goToScreen(SystemCheckFragment())
            is Action.RemoteSupport -> IrisLantarexManager.instance.startLantarexSession(activity)
            is Action.MobileNetwork -> goToScreen(MobileNetworkSettingFragment())
            is Action.ConnectionSettings -> goToScreen(ConnectionSettingsFragment())
            is Action.About -> goToScreen(AboutFragment())
            is Action.ManualUpload -> openVideoPicker()
        }
    }

    fun goToScreen(fragment: BaseFragment) {
        navigation?.add(fragment)
    }

    /**
     * The input alert gets two callbacks. The second receives the entered text and compares it
     * with a code generated at the moment of submission; only a match opens the picker.
     */
    fun openVideoPicker() {
        Alerts.showInputAlert(
            activity,
            activity.getString(R.string.otp_input_description),
            null,
            {},
            {
                if (GauthGenerator.generateGauth() == it) {
                    view.showVideoPicker()
                } else {
                    showSnackbar.postValue(activity.getString(R.string.otp_invalid))
                }
            })
    }

    fun uploadNewManualReflection(url:Uri){
        // The destination path is fixed before login, so the same path is used no matter when
        // login succeeds.
        val newUrl = UrlHelper.generateVideoFilePath(activity)
        val loginFragment = LoginFragment()
        // observeForever needs no lifecycle owner, so this observer stays attached and handles
        // every result the login screen posts.
        loginFragment.result.observeForever{
            when(it){
                is Result.Ok ->{
                    // Removes the login screen before the copy starts; later, removeAll clears
                    // whatever stack remains.
                    navigation?.goBack()
                    showLoader.postValue(true)

                    // GlobalScope is not tied to this screen, so the copy and save keep running
                    // after the user leaves it.
                    GlobalScope.launch {
                        saveFile(it.value, newUrl, url)
                        // The loader is cleared, the stack emptied and the current-video listeners
                        // notified only after saveFile returns, which means after the video is
                        // queued.
                        withContext(Dispatchers.Main) {
                            showLoader.postValue(false)
                            navigation?.removeAll()
                            CurrentVideoManager.instance.currentVideoChanged()
                        }
                    }
                }
                is Result.Err->{
                    // On failure the login screen stays open and shows the error's localized
                    // message.
                    loginFragment.errorMessage = it.error.localizedMessage
                }
            }
        }
        navigation?.add(loginFragment)
    }

    /**
     * user comes from the successful login result and becomes the reflection's user.
     */
    private suspend fun saveFile(user: IrisUser, newUrl: String, url: Uri) {
        withContext(Dispatchers.IO + NonCancellable) {
            // Copies the picked video to the new file path and registers it as a manual reflection
            activity.contentResolver.openInputStream(url)?.use { input ->
                File(newUrl).outputStream().use { output -> input.copyTo(output) }
            }
            // Runs even when the stream could not be opened and nothing was copied. The video is
            // queued as the naming screen's Next queues a recording.
            IrisQueue.getInstance().add(createNewVideo(user, newUrl))
        }
    }

    private suspend fun createNewVideo(user: IrisUser, path: String): IrisVideo {
        // Order matters: the reflection needs the video, the metadata needs the reflection, and
        // the title, user, path and time are set before both are saved.
        val video = irisVideoData.new()
        val reflection = irisReflectionData.new(video)
        chronosMetaManager.new(reflection)
        reflection.tittle = "Manual upload"
        reflection.user = user
        video.localPath = path
        video.recordStartDate = Date()
        // The video is updated with its reflection first, then the reflection is saved; the
        // returned video is the one saveFile puts on the queue.
        irisVideoData.updateVideoWithReflection(video, reflection)
        irisReflectionData.saveReflection(reflection)
        return video
    }
}
