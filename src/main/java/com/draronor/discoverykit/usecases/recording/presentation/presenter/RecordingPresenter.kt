/*
 * Runs the recording screen by reacting to the activity's lifecycle calls, choosing and signing in
 * the user, and checking permissions, battery and storage before a recording may start. A
 * recording runs in a fixed order. startRecording asks the view to start. The view then reports
 * back through startedRecording, which creates and saves the video and starts a 1.5 s file-size
 * timer. stopRecording stores the stop reason and metadata, then asks the view to stop.
 * stoppedRecording saves the video again and opens the title screen. Shared state (userSelected,
 * irisVideo, isRecording, batteryOk, stoppedBy) is read by the view-facing methods, the timers,
 * the battery Observer callback and the Bluetooth callbacks. onCreate must run before any method
 * that reads personalDevice.
 */
package com.draronor.discoverykit.usecases.recording.presentation.presenter

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GestureDetectorCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.daasuu.gpuv.camerarecorder.capture.AudioMeter
import com.draronor.android_sdk.data.login.VideoQuality
import com.draronor.android_sdk.data.region.IrisRegionManager
import com.draronor.discoverykit.BuildConfig
import com.draronor.discoverykit.R
import com.draronor.discoverykit.data.common.Result
import com.draronor.discoverykit.managers.IrisLogger
import com.draronor.discoverykit.managers.PermissionManager
import com.draronor.discoverykit.managers.PersonalDeviceManager
import com.draronor.discoverykit.model.IrisReflection
import com.draronor.discoverykit.model.IrisUser
import com.draronor.discoverykit.model.IrisVideo
import com.draronor.discoverykit.model.UploadStatus
import com.draronor.discoverykit.receivers.BatteryLevelReceiver
import com.draronor.discoverykit.receivers.BatteryObservable
import com.draronor.discoverykit.receivers.IrisWarning
import com.draronor.discoverykit.usecases.customizeTitle.domain.CustomizeTitleInteractorImpl
import com.draronor.discoverykit.usecases.customizeTitle.presentation.view.CustomizeTittleFragment
import com.draronor.discoverykit.usecases.login.LoginFragment
import com.draronor.discoverykit.usecases.personalSharedSettings.presentation.view.PersonalSettingsFragment
import com.draronor.discoverykit.usecases.recording.BannerData
import com.draronor.discoverykit.usecases.recording.domain.RecordingInteractorInterface
import com.draronor.discoverykit.usecases.recording.domain.RecordingInteractorOutput
import com.draronor.discoverykit.usecases.recording.presentation.view.BluetoothMicState
import com.draronor.discoverykit.usecases.recording.presentation.view.RecordingView
import com.draronor.discoverykit.usecases.recording.presentation.view.StartButtonStatus
import com.draronor.discoverykit.usecases.recordingSettings.domain.RecordingOption
import com.draronor.discoverykit.usecases.recordingSettings.domain.RecordingOptionFadeScreen
import com.draronor.discoverykit.usecases.recordingSettings.domain.RecordingOptionFrontCamera
import com.draronor.discoverykit.usecases.recordingSettings.domain.RecordingOptionOnlyAudio
import com.draronor.discoverykit.usecases.recordingSettings.domain.UploadOptionMobileNetwork
import com.draronor.discoverykit.usecases.systemCheck.presentation.view.SystemCheckFragment
import com.draronor.discoverykit.utils.Alerts
import com.draronor.discoverykit.utils.CurrentVideoManager
import com.draronor.discoverykit.utils.IrisQueue
import com.draronor.discoverykit.utils.IrisQueueListener
import com.draronor.discoverykit.utils.NavFragments
import com.draronor.discoverykit.utils.UrlAction
import com.draronor.discoverykit.utils.UrlHandler
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import java.util.Calendar
import java.util.Date
import java.util.Observer
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Receives battery warnings as a java.util.Observer through update, Bluetooth mic callbacks as
 * RecordingInteractorOutput, and upload queue changes as IrisQueueListener; suspend interactor
 * work is launched on scope.
 */
class RecordingPresenter(
    val view: RecordingView,
    val interactor: RecordingInteractorInterface,
    val activity: AppCompatActivity,
    val lifecycleOwner: LifecycleOwner,
    val navFragments: NavFragments?,
    val scope: CoroutineScope
) : Observer, RecordingInteractorOutput, IrisQueueListener {

    /**
     * Assigned inside the coroutine started by startedRecording, so it can still be null during
     * the first timer ticks; stoppedRecording clears it once it has finished with it.
     */
    var irisVideo: IrisVideo? = null
    /**
     * Set synchronously in startedRecording and cleared in stoppedRecording; it hides the banner,
     * changes which storage check statusChecks asks for, and lets update stop a running recording.
     */
    var isRecording = false
    /**
     * Set only after the new video has been created and saved; if stopRecording runs before that,
     * the duration it computes is null.
     */
    private var startedDate: Date? = null
    /**
     * Copied into the metadata before it is incremented, so the first recording of a session
     * reports 0.
     */
    private var numRecordingsInThisSession = 0
    /**
     * runnableFileSize reschedules itself only while this is true.
     */
    private var startedTimer = false
    /**
     * Set in onStop and consumed by the next onResume to measure how long the screen was away.
     */
    private var backgroundTime: Date? = null

    /**
     * Assigned in onCreate; any call that reads it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var personalDevice: PersonalDeviceManager

    private var lastFileSize: Long = 0
    /**
     * Counts consecutive timer ticks in which the recorded file did not grow; startRecording
     * resets it to 0.
     */
    private var attemptIncreaseFileSize = 0
    /**
     * The last reason given to stopRecording; setErrorMessage turns it into errorText.
     */
    private var stoppedBy: StoppedBy? = null

    /**
     * The setter pushes each change to the view. Code in this class only ever sets it to true,
     * through the userSelected setter; while true, getQualitySelected returns MEDIUM.
     */
    var anonymised = false
        set(value) {
            field = value
            view.showAnonymisedMode(value)
        }
    /**
     * Resolution text supplied by the view through setRecordingResDetails and copied into each new
     * video's metadata.
     */
    private var mediaDetails: String? = null
    var alertLoginAppeared: AlertDialog? = null
    /**
     * Computed by setErrorMessage and handed to the title screen after a recording stops.
     */
    private var errorText: String? = null
    /**
     * The setter turns the orientation sensor on only while a user is set, forces anonymised mode
     * when the user requires it, and reloads the camera on the UI thread, because it is also
     * reached from coroutines launched on scope.
     */
    var userSelected: IrisUser? = null
        set(value) {
            field = value
            view.enableOrientationSensor(value != null)
            if (value?.anonymisedRequired == true) {
                anonymised = true
            }
            activity.runOnUiThread {
                view.reloadCamera()
            }
        }

    /**
     * Drives runnableFileSize; a Handler built without a Looper uses the Looper of the thread that
     * builds the presenter.
     */
    private val handler = Handler()

    private var batteryOk = true
    private var batteryPopupShowed: Boolean = false

    /**
     * Registered in addObservers for battery-changed and power-connected broadcasts and
     * unregistered once in removeObservers.
     */
    private val batteryReceiver: BroadcastReceiver = BatteryLevelReceiver()
    /**
     * Runs runnableMicBatteryCheck on the main looper every 30 s while the screen is started.
     */
    private var batteryHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Set by permissionsRequested; after that, startRecording shows the settings alert instead of
     * asking again.
     */
    private var permissionsAsked: Boolean = false
    private val permissionManager: PermissionManager = PermissionManager(activity)

    val swipeGestureDetector = ObservableSwipeGestureDetector()

    /**
     * Parses deep-link URIs for processUri.
     */
    private val urlHandler = UrlHandler(activity)

    /**
     * CurrentVideoManager's stream re-delivered on the main thread; built in onCreate.
     */
    private var observableCurrentVideo: Observable<IrisVideo>? = null
    /**
     * Live only while the uploads screen is closed; onOpenUploads disposes it and onCloseUploads
     * subscribes again.
     */
    private var disposablCurrentVideo: Disposable? = null

    /**
     * True when the package manager reports the "org.chromium.arc.device_management" feature;
     * getUseNewRecorder returns the same value, and when it is true every AudioMeter start and
     * stop in this class is skipped.
     */
    fun isChromeBook(): Boolean = activity.packageManager.hasSystemFeature("org.chromium.arc.device_management")
    fun getUseNewRecorder(): Boolean = isChromeBook()

    /**
     * Anonymised mode returns MEDIUM before any user limit is checked. Otherwise the user's limit
     * caps the selection. Limit LOW always gives LOW. Limit MEDIUM with HIGH selected gives
     * MEDIUM, and with LOW selected gives LOW. No limit, or any other limit, gives the user's
     * selection, or VideoQuality.default when there is no user or no selection.
     */
    fun getQualitySelected(): VideoQuality {
        if (anonymised)
            return VideoQuality.MEDIUM
        return when (userSelected?.limitVideoQuality) {
            null -> userSelected?.videoQualitySelected ?: VideoQuality.default
            VideoQuality.LOW -> VideoQuality.LOW
            VideoQuality.MEDIUM -> {
                if (userSelected?.videoQualitySelected == VideoQuality.HIGH)
                    VideoQuality.MEDIUM
                else {
                    userSelected?.videoQualitySelected ?: VideoQuality.default
                }
            }
            else -> {
                return userSelected?.videoQualitySelected ?: VideoQuality.default
            }
        }
    }

    /**
     * Every view passed here feeds the same subject, so all of them share one swipe stream.
     */
    fun observerGestureView(view: View): Observable<SwipeDirection> {
        view.setOnTouchListener(swipeGestureDetector)
        return swipeGestureDetector.swipeStream()
    }

    /**
     * Refreshes the banner, the upload text and the selected user, then applies the background
     * timeout. For example, if onStop ran 90 s before this call, the user is logged out in shared
     * mode; after exactly 60 s the user stays.
     */
    fun onResume() {
        refreshBanner()

        view.showUploadText("${interactor.getPercentage()}%", interactor.getNumUploads(), CurrentVideoManager.instance.currenVideoInProgress?.uploadStatus == UploadStatus.error)
        view.updateProgressVideo(CurrentVideoManager.instance.currenVideoInProgress)

        refreshSelectedUser()
        // refreshSelectedUser works asynchronously, so this check sees userSelected as it was
        // before that refresh.
        if (userSelected != null)
            view.enableOrientationSensor(true)
        // Null on the first resume after onCreate, because onStop has not run yet, and reset after
        // each check so the same pause is not measured twice.
        if (backgroundTime != null) {
            val diff = Date().time - backgroundTime!!.time
            val seconds = diff / 1000
            if (seconds > 60) {
                logoutIfNeeded()
            }
            backgroundTime = null
        }
    }

    /**
     * Registers the battery observers, starts the 30 s mic battery loop and the level meter, then
     * starts the Bluetooth headset only when its permission is granted; onStop undoes each step.
     */
    fun onStart() {
        addObservers()
        startBtBatteryCheck()
        startAudioAmplitude()
        interactor.onStart()
        if (permissionManager.isBluetoothPermissionEnabled())
            interactor.startBluetoothHeadset()
    }

    fun onStop() {
        // Stamped before the teardown so onResume can measure the whole time away.
        backgroundTime = Date()
        interactor.updateBadge()
        stopBtBatteryCheck()
        stopAudioAmplitude()
        removeObservers()
        interactor.onStop()
        interactor.stopBluetoothHeadset()
    }

    /**
     * Each tick stops the recording when battery or storage is bad, with battery low taking
     * priority. It then shows the file size and checks that the file is still growing. Size work
     * is skipped while irisVideo is still null.
     */
    private val runnableFileSize = Runnable {
        if (!isGoodStatus()) {
            if (!batteryOk)
                stopRecording(StoppedBy.BATTERY_LOW)
            else
                stopRecording(StoppedBy.MEMORY_LOW)
        }
        irisVideo?.let {
            view.showVideoSize(it.fileSizeText())

            val currentSize = it.fileSize()
            // The counter is checked before it is updated. With sizes 100, 100, 100, 100, the
            // second, third and fourth ticks raise it to 1, 2 and 3, and the fifth tick stops the
            // recording with FILE_SIZE_NOT_INCREASING.
            if (attemptIncreaseFileSize >= maxNumAttemptsIncreaseFileSize) {
                stopRecording(StoppedBy.FILE_SIZE_NOT_INCREASING)
                view.showAlert(activity.getString(R.string.recording_error_title), activity.getString(R.string.recording_error_desc))
                IrisLogger.logErrorVideo(it, "FILE_SIZE_NOT_INCREASING")
            }
            if (currentSize <= lastFileSize)
                attemptIncreaseFileSize++
            else
                attemptIncreaseFileSize = 0
            lastFileSize = currentSize
        }
        // stopTimer clears startedTimer and removes the pending callback, which ends this loop.
        if (startedTimer)
            startTimer()
    }

    /**
     * When recording permissions are missing, the first-run check is left to permissionsRequested.
     * personalDevice is assigned before the region observer is registered, because that observer
     * reads it. The upload observable must exist before subscribeCurrentVideo. Both broadcast
     * filters share one receiver, so onDestroy unregisters them with a single call.
     */
    fun onCreate(uri: Uri? = null) {
        if(getArePermissionsReady())
            checkFirstRun()
        interactor.onCreate()
        personalDevice = PersonalDeviceManager(activity)
        statusChecks()
        observableCurrentVideo = CurrentVideoManager.instance.mObservable.observeOn(AndroidSchedulers.mainThread())
        subscribeCurrentVideo()
        IrisQueue.getInstance().listener = this
        LocalBroadcastManager.getInstance(activity).registerReceiver(broadCastReceiver, IntentFilter(PersonalDeviceManager.BROADCAST_PERSONAL_DEVICE_CHANGED))
        LocalBroadcastManager.getInstance(activity).registerReceiver(broadCastReceiver, IntentFilter(CustomizeTitleInteractorImpl.BROADCAST_VIDEO_SAVED))
        processUri(uri)
        // Any region change switches back to shared-device mode and clears the selected user.
        IrisRegionManager.getInstance(activity).liveCurrentRegion.observe(lifecycleOwner) {
            personalDevice.setSharedDevice()
            userSelected = null
            refreshSelectedUser()
        }
        // Resets the level display until the amplitude loop starts reporting.
        view.showAmplitude(0f)
    }

    fun checkFirstRun() {
        if (interactor.isFirstRun()) {
            // With true, the settings screen cannot be dismissed, and a system check follows the
            // user's choice.
            openPersonalDeviceSettings(true)
        }
    }

    /**
     * A Bluetooth permission result starts the headset. A recording permission result also starts
     * first-run location; the headset is started in either case only if Bluetooth permission is
     * now granted.
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == PermissionManager.REQUEST_BLUETOOTH_PERMISSIONS) {
            if (permissionManager.isBluetoothPermissionEnabled())
                interactor.startBluetoothHeadset()
        } else if (requestCode == PermissionManager.REQUEST_RECORDING_PERMISSIONS) {
            interactor.startLocationIfFirstRun()
            if (permissionManager.isBluetoothPermissionEnabled())
                interactor.startBluetoothHeadset()
        }
    }

    /**
     * Only the Authenticate action is handled. It logs in with the URI's credentials. Success
     * selects the user. Failure opens the login screen showing the error, and both paths end the
     * loading state and re-enable the record button.
     */
    fun processUri(uri: Uri?) {
        if (uri == null) return
        val handle = urlHandler.handle(uri)
        if (handle is UrlAction.Authenticate) {
            interactor.login(irisVideo?.reflection,
                handle.username,
                handle.password,
                callbackOk = {
                    userSelected = it
                    refreshSelectedUserStatus()
                    view.loading(false)
                    view.enableRecordingButton(true)
                },
                callbackError = {
                    addUser(it.localizedMessage)
                    view.loading(false)
                    view.enableRecordingButton(true)
                }
            )
        }
    }

    fun onOpenUploads() {
        disposablCurrentVideo?.dispose()
    }

    fun onCloseUploads() {
        subscribeCurrentVideo()
    }

    /**
     * Shows the current upload state at once, then disposes any previous subscription before
     * subscribing again, so repeated calls never leave two subscriptions updating the view.
     */
    private fun subscribeCurrentVideo() {
        view.showUploadText("${interactor.getPercentage()}%", interactor.getNumUploads(), CurrentVideoManager.instance.currenVideoInProgress?.uploadStatus == UploadStatus.error)
        disposablCurrentVideo?.dispose()
        disposablCurrentVideo = observableCurrentVideo?.subscribe {
            view.showUploadText("${interactor.getPercentage()}%", interactor.getNumUploads(), it.uploadStatus == UploadStatus.error)
            view.updateProgressVideo(CurrentVideoManager.instance.currenVideoInProgress)
        }
    }

    /**
     * Only the personal-device-changed action is handled; it logs out in shared mode and reloads
     * the user for the new mode.
     */
    private val broadCastReceiver = object : BroadcastReceiver() {
        override fun onReceive(contxt: Context?, intent: Intent?) {
            when (intent?.action) {
                PersonalDeviceManager.BROADCAST_PERSONAL_DEVICE_CHANGED -> {
                    logoutIfNeeded()
                    refreshSelectedUser()
                }
            }
        }
    }

    /**
     * Removes the receiver from both filters, detaches from the upload queue and ends the upload
     * subscription.
     */
    fun onDestroy() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(broadCastReceiver)
        IrisQueue.getInstance().listener = null
        disposablCurrentVideo?.dispose()
    }

    /**
     * The queue starts on a video (from a background thread): the upload bar shows it.
     */
    override fun onCurrentUploadChanged(video: IrisVideo) {
        activity.runOnUiThread { view.updateProgressVideo(video) }
    }

    fun isBtMicConnected(): Boolean = interactor.isBluetoothHeadsetConnected()


    /**
     * Re-evaluates the banner from the current recording, fragment stack and user state.
     */
    fun refreshBanner() {
        refreshBannerUIIfNeeded()
    }

    /**
     * The personal user is fetched inside the scope, and only the button and banner redraw is
     * switched to Main. When the device is personal, the generic banner is drawn first and then
     * replaced by one that carries the name from interactor.personalDevice(), and the personal user
     * is logged in again with the stored password.
     */
    internal fun refreshSelectedUser() {
        scope.launch {
            val isPersonal = personalDevice.isPersonalDevice()
            if(isPersonal)
                userSelected = interactor.personalUser()
            withContext(Dispatchers.Main) {
                refreshSelectedUserStatus()
            }
            // isPersonal is read once at the start, so both branches of this coroutine follow the
            // same mode even if the setting changes meanwhile.
            if(isPersonal) {
                interactor.personalDevice()?.let {
                    scope.launch {
                        view.showHideBanner(true, BannerData.PersonalMode(activity, navFragments, it.first))
                    }
                    refreshSelectedUserLogin(it)
                }
            }
        }
    }

    /**
     * The banner stays hidden while recording or while any fragment is on the nav stack; a null
     * navFragments counts as zero. Otherwise it shows personal mode, then signed-in mode when a
     * user is set, and is hidden when neither applies.
     */
    internal fun refreshBannerUIIfNeeded() {
        if (isRecording || (navFragments?.getNumFragments() ?: 0) > 0) {
            view.showHideBanner(false)
            return
        }

        if (personalDevice.isPersonalDevice()) {
            view.showHideBanner(true, BannerData.PersonalMode(activity, navFragments, userSelected?.username))
        } else if (userSelected != null) {
            view.showHideBanner(true, BannerData.SignedIn(activity, userSelected?.username))
        } else {
            view.showHideBanner(false)
        }
    }

    /**
     * The same receiver is registered for two filters and removed by one unregister call. The
     * btMicState observer latches btMicWasConnected, so a later disconnect reports DISCONNECTED
     * rather than NO_CONNECTED.
     */
    private fun addObservers() {
        BatteryObservable.getInstance().addObserver(this)
        activity.registerReceiver(batteryReceiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        activity.registerReceiver(batteryReceiver, IntentFilter(Intent.ACTION_POWER_CONNECTED))
        btMicState.observe(lifecycleOwner) {
            if (it == BluetoothMicState.CONNECTED || it == BluetoothMicState.LOW_BATTERY)
                btMicWasConnected = true
        }
    }

    private fun removeObservers() {
        BatteryObservable.getInstance().deleteObserver(this)
        activity.unregisterReceiver(batteryReceiver)
    }

    fun openAppSystemSettings() {
        openAppSystemSettings(activity)
    }

    /**
     * Opens the system details page for this app's package so the user can grant the denied
     * permissions.
     */
    private fun openAppSystemSettings(context: Context) {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        intent.data = Uri.fromParts("package", context.packageName, null)
        context.startActivity(intent)
    }

    /**
     * The checks run in a fixed order. In shared mode a user must be selected first. Missing
     * permissions are requested once, and after that the denial is shown with a route to settings.
     * Battery and storage come last. The button is disabled before the status check and re-enabled
     * right away on failure; on success it is re-enabled 2 s after startedRecording.
     */
    fun startRecording() {
        // we only allow to start recording with a user selected when not personal device mode
        if (!personalDevice.isPersonalDevice() && userSelected == null) {
            IrisLogger.logInfo(irisVideo, TAG + ": showSelectUserDialog")
            view.showSelectUserDialog()
            return
        }

        IrisLogger.logInfo(irisVideo, TAG + ": startRecording")

        val arePermissionsReady = getArePermissionsReady()
        if (!permissionsAsked && !arePermissionsReady) {
            IrisLogger.logInfo(irisVideo, TAG + ": startRecording: permissions not asked")
            requestPermissions()
            return
        }

        if (!arePermissionsReady) {
            IrisLogger.logInfo(irisVideo, TAG + ": startRecording: permissions not accepted")
            view.showAlertCancelOption(activity.getString(R.string.recording_permissions), activity.getString(R.string.permission_record_not_allowed), ok = {
                openAppSystemSettings()
            })
            return
        }
        view.enableRecordingButton(false)
        if (isGoodStatusForStart()) {
            // Clears stall counts left from a previous recording. The level meter is stopped
            // before the view starts the recorder, and stoppedRecording starts it again later.
            attemptIncreaseFileSize = 0
            AudioMeter.getInstance().stopRecording()
            view.startRecording()
            view.showStatus(StartButtonStatus.RECORDING)
        } else {
            statusChecks()
            view.enableRecordingButton(true)
        }
    }

    /**
     * Each call pushes a new login fragment with its own result observer. Success selects the user
     * and clears the nav stack. Failure only updates the error text shown in the fragment and
     * stays on the login screen.
     */
    fun addUser(errorMessage: String? = null) {
        val loginFragment = LoginFragment()
        loginFragment.errorMessage = errorMessage
        loginFragment.result.observe(lifecycleOwner) {
            when (it) {
                is Result.Ok<*, *> -> {
                    userSelected = it.value as IrisUser
                    view.showStatus(StartButtonStatus.READY_TO_RECORD)
                    view.showHideBanner(true, BannerData.SignedIn(activity, userSelected?.username))
                    view.loading(false)
                    view.enableRecordingButton(true)
                    navFragments?.removeAll()
                }
                is Result.Err<*, *> -> {
                    loginFragment.errorMessage = (it.error as Throwable).localizedMessage
                    view.loading(false)
                }
            }
        }
        navFragments?.add(loginFragment)
    }

    /**
     * Same flow as addUser, but the login fragment is created for an already chosen user.
     */
    fun authenticateUser(selectedUser: IrisUser, errorMessage: String? = null) {
        val loginFragment = LoginFragment.create(selectedUser)
        loginFragment.errorMessage = errorMessage
        loginFragment.result.observe(lifecycleOwner) {
            when (it) {
                is Result.Ok<*, *> -> {
                    userSelected = it.value as IrisUser
                    view.showHideBanner(true, BannerData.SignedIn(activity, userSelected?.username))
                    view.showStatus(StartButtonStatus.READY_TO_RECORD)
                    view.loading(false)
                    view.enableRecordingButton(true)
                    navFragments?.removeAll()
                }
                is Result.Err<*, *> -> {
                    loginFragment.errorMessage = (it.error as Throwable).localizedMessage
                    view.loading(false)
                }
            }
        }
        navFragments?.add(loginFragment)
    }

    /**
     * Battery has priority over storage. The battery popup is shown at most once until it is
     * dismissed, because its callback clears batteryPopupShowed. The storage alert has no such
     * guard and is shown on every call that finds space short.
     */
    fun statusChecks() {
        if (!batteryOk) {
            if (!batteryPopupShowed) {
                batteryPopupShowed = true
                view.showAlert("Battery level too low", "Please charge device or connect to power to record") {
                    batteryPopupShowed = false
                }
            }
        } else if (!interactor.enoughSpace(!isRecording))
            view.showAlert("Storage space low", "Insufficient space on device. Please delete some files to record") {
            }
    }

    /**
     * While a video exists, space is checked against that video; otherwise the same check as
     * statusChecks runs with false. It also refreshes errorText as a side effect.
     */
    private fun isGoodStatus(): Boolean {
        setErrorMessage()
        return if (batteryOk && (irisVideo?.let { interactor.enoughSpace(it) } ?: interactor.enoughSpace(false))) {
            true
        } else {
            false
        }
    }

    private fun isGoodStatusForStart(): Boolean {
        setErrorMessage()
        return batteryOk && interactor.enoughSpace(true)
    }

    /**
     * The reason is mapped first, and then the current state overrides it. For example,
     * FILE_SIZE_NOT_INCREASING maps to null, but if the battery is low at that moment, errorText
     * becomes the low-battery message.
     */
    private fun setErrorMessage() {
        errorText = when (stoppedBy) {
            null -> null
            StoppedBy.APP_PAUSED -> "Recording stopped due to app being interrupted"
            StoppedBy.BATTERY_LOW -> "Recording stopped due to low battery"
            StoppedBy.MEMORY_LOW -> "Recording stopped due to low space"
            else -> null
        }
        if (!batteryOk)
            errorText = "Recording stopped due to low battery"
        else {
            if (!interactor.enoughSpace(false))
                errorText = "Recording stopped due to low space"
        }
    }

    /**
     * Only a fade setting that is now enabled is applied; turning it off does not restore the
     * screen here.
     */
    fun fadeSettingChanged() {
        if (readRecordingOption<RecordingOptionFadeScreen>().enabled == true) {
            view.fadeoutRecordingScreen()
        }
    }

    fun setRecordingResDetails(mediaDetails: String) {
        this.mediaDetails = mediaDetails
    }

    /**
     * isRecording is set before the coroutine starts, so update and the status checks see a
     * recording at once. The video is created, filled with metadata and saved asynchronously. The
     * timer starts immediately, and its early ticks skip the size checks until irisVideo is set.
     */
    fun startedRecording(path: String, audioGain: Float?) {
        isRecording = true
        scope.launch {
            irisVideo = interactor.createNewVideo(userSelected)
            irisVideo?.apply {
                localPath = path
                recordStartDate = Date()
                versionRecorded = "${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})"
                reflection?.chronosMetadata?.apply {
                    camera = if (isFrontCamera()) "front" else "back"
                    videoQuality = getQualitySelected().value
                    bluetoothMic = interactor.getBluetoothDeviceName()
                    resolution = mediaDetails
                    this.anonymised = this@RecordingPresenter.anonymised
                    this.audioGain = audioGain
                    totalRecordingsThisAppSession = numRecordingsInThisSession
                }
                interactor.saveVideo(this)
            }
            // Measured after the save, so the duration in stopRecording starts from this point.
            startedDate = Calendar.getInstance().time
            numRecordingsInThisSession++
        }
        view.startedRecording()
        view.hideSettings(true)

        if (readRecordingOption<RecordingOptionFadeScreen>().enabled == true) {
            view.fadeoutRecordingScreen()
        }
        startTimer()
        Handler().postDelayed({
            view.enableRecordingButton(true)
        }, 2000L)
    }

    /**
     * Computes the elapsed milliseconds since startedDate, or null if startedDate was never set,
     * and stores them with the stop date and reason. The video is saved again only in
     * stoppedRecording, after the view reports that the recorder has stopped.
     */
    fun stopRecording(stoppedBy: StoppedBy) {
        this.stoppedBy = stoppedBy
        setErrorMessage()

        val diff = startedDate?.let {
            val now = Calendar.getInstance().time
            now.time - it.time
        }
        irisVideo?.recordStopDate = Date()
        irisVideo?.durationSeconds = diff
        irisVideo?.reflection?.chronosMetadata?.stoppedBy = stoppedBy.str
        Log.d("Iris", "stopRecordingVideo!!!!")

        view.stopRecording()
    }

    /**
     * Called once the view has finished writing the file. The video is captured in a local value
     * before the coroutine starts, because irisVideo is cleared further down, before the coroutine
     * may run. The UI is restored and the title screen opened only when a video exists.
     */
    fun stoppedRecording(videoUrl: String) {
        irisVideo?.localPath = videoUrl
        activity.runOnUiThread {
            view.loading(true, activity.getString(R.string.progress_stopping))
        }
        val video = irisVideo
        scope.launch {
            video?.let {
                interactor.saveVideo(it)
                interactor.onFinishRecording()
            }
        }
        isRecording = false
        irisVideo?.let {
            view.stoppedRecording()
            view.loading(false)
            view.restoreViews()
            goToCustomizeTitle(it)
            stopTimer()
            refreshSelectedUser()
        }
        irisVideo = null
        val personalDevice = interactor.personalDevice()
        // The banner shows personal mode only when the interactor returns a personal device.
        view.showHideBanner(personalDevice != null, BannerData.PersonalMode(activity, navFragments, personalDevice?.first))

        if (!getUseNewRecorder()) {
            // restart the mic for recording the amplitude
            Handler(Looper.getMainLooper()).postDelayed({
                // A new recording may have started within the 2 s delay, or the screen may have
                // stopped (onStart starts the meter again), and then the meter must stay off.
                if (!isRecording && lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                    AudioMeter.getInstance().startRecording()
                }
            }, getSecondsToMillis(2L))
        }
    }

    /**
     * Posts LOW_BATTERY when the mic battery is not ok, then re-arms itself through
     * startBtBatteryCheck. This loop repeats every 30 s until stopBtBatteryCheck removes it.
     */
    private val runnableMicBatteryCheck = Runnable {
        if (!interactor.getBluetoothDeviceBatteryOk()) {
            _btMicState.postValue(BluetoothMicState.LOW_BATTERY)
        }
        startBtBatteryCheck()
    }

    /**
     * Starts as NO_CONNECTED; it is written with postValue, so it can be updated from any thread.
     */
    private val _btMicState = MutableLiveData<BluetoothMicState>(BluetoothMicState.NO_CONNECTED)
    val btMicState: LiveData<BluetoothMicState> = _btMicState
    /**
     * Stays true once a connected or low-battery state has been seen.
     */
    private var btMicWasConnected: Boolean = false

    private val maxNumAttemptsIncreaseFileSize = 3

    fun getArePermissionsReady(): Boolean = permissionManager.recordingPermissionsOk()

    fun getArePermissionsAsked(): Boolean = permissionsAsked

    /**
     * The permission result arrives in onRequestPermissionsResult.
     */
    fun requestPermissions() {
        permissionManager.requestRecording()
    }

    /**
     * Called after the permission request, so the first-run settings can be shown now that
     * onCreate may have skipped them.
     */
    fun permissionsRequested() {
        permissionsAsked = true
        checkFirstRun()
    }

    private var mAmplitudeHandler = Handler()
    /**
     * Milliseconds between amplitude reads.
     */
    private val mAmplitudeInterval: Long = 500

    /**
     * Passes the current errorText to the title screen. Saving a reflection logs out a
     * shared-device user and reloads the user; deleting one does nothing here.
     */
    fun goToCustomizeTitle(video: IrisVideo) {
        val customizeTittleFragment = CustomizeTittleFragment.create(video)
        customizeTittleFragment.errorText = errorText
        customizeTittleFragment.listener = object : CustomizeTittleFragment.CustomizeTitleListener {
            override fun onSavedReflection(irisReflection: IrisReflection) {
                logoutIfNeeded()
                refreshSelectedUser()
            }

            override fun onDeletedReflection(irisReflection: IrisReflection) {
            }
        }
        navFragments?.add(customizeTittleFragment)
    }

    fun showSystemCheckDialog() {
        navFragments?.replace(SystemCheckFragment(), true)
    }

    /**
     * Refreshes the low-battery state before showing the device info. The cancel button is
     * relabelled to open the Bluetooth settings.
     */
    fun openBluetoothInfo() {
        if (!interactor.getBluetoothDeviceBatteryOk()) {
            _btMicState.postValue(BluetoothMicState.LOW_BATTERY)
        }
        Alerts.showChooseError(activity, activity.getString(R.string.bt_info_title),
            interactor.getBluetoothDeviceInfo(),
            ok = null,
            cancel = {
                // go to bt settings
                goToBtSettings()
            },
            okTitle = "OK", cancelTitle = activity.getString(R.string.btn_camera_settings)
        )
    }

    fun getBluetoothDeviceName() = interactor.getBluetoothDeviceName()

    /**
     * The reschedule sits in finally, so a failed read still posts the next run. Only
     * stopAudioAmplitude, which clears every message on the handler, ends the loop.
     */
    var mAudioAplitudeRunnable: Runnable = object : Runnable {
        override fun run() {
            try {
                val amplitude = AudioMeter.getInstance().getAmplitude()
                activity.runOnUiThread {
                    view.showAmplitude(amplitude)
                }
            } finally {
                mAmplitudeHandler.postDelayed(this, mAmplitudeInterval)
            }
        }
    }

    /**
     * A personal device keeps its user; only shared mode clears the user, hides the banner and
     * resets the start button.
     */
    fun logoutIfNeeded() {
        if (personalDevice.isPersonalDevice())
            return
        userSelected = null
        view.showHideBanner(false)
        view.showStatus(StartButtonStatus.USER_NO_SELECTED)
    }

    private fun goToBtSettings() {
        val intent = Intent(Settings.ACTION_BLUETOOTH_SETTINGS)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        activity.startActivity(intent)
    }

    /**
     * Drops the user, reloads it (which restores the personal user on a personal device), and
     * resets the views and the banner.
     */
    fun recordingError() {
        userSelected = null
        refreshSelectedUser()
        view.restoreViews()
        view.enableRecordingButton(true)
        val personalDevice = interactor.personalDevice()
        view.showHideBanner(personalDevice != null, BannerData.PersonalMode(activity, navFragments, personalDevice?.first))
    }

    /**
     * On first run the fragment cannot be dismissed, and after the mode is chosen, the system
     * check is opened.
     */
    fun openPersonalDeviceSettings(firstTime: Boolean) {
        val personalDeviceFragment = PersonalSettingsFragment()
        personalDeviceFragment.firstTime = firstTime
        personalDeviceFragment.isDismissable = !firstTime
        personalDeviceFragment.optionSelected.subscribe {
            interactor.personalSharedModeSelected()
            if (firstTime)
                showSystemCheckDialog()
        }
        navFragments?.add(personalDeviceFragment)
    }

    // Builds the recording option of type T with the value stored in the device preferences
    private inline fun <reified T : RecordingOption<Boolean>> readRecordingOption(): T {
        val prefs = personalDevice.prefs
        // The default value differs per option: front camera defaults to true and the others to
        // false. Any other type throws, so each new option needs its own branch here.
        return when (T::class) {
            RecordingOptionFadeScreen::class -> RecordingOptionFadeScreen().apply { enabled = prefs.getBoolean(preference, false) }
            RecordingOptionFrontCamera::class -> RecordingOptionFrontCamera().apply { enabled = prefs.getBoolean(preference, true) }
            RecordingOptionOnlyAudio::class -> RecordingOptionOnlyAudio().apply { enabled = prefs.getBoolean(preference, false) }
            UploadOptionMobileNetwork::class -> UploadOptionMobileNetwork().apply { enabled = prefs.getBoolean(preference, false) }
            else -> throw UnsupportedOperationException("No uninitialized value defined for ${T::class}")
        } as T
    }

    fun isFrontCamera(): Boolean {
        return readRecordingOption<RecordingOptionFrontCamera>().enabled as Boolean
    }

    fun isFadeScreen(): Boolean {
        return readRecordingOption<RecordingOptionFadeScreen>().enabled as Boolean
    }

    fun isAudioOnly(): Boolean {
        return readRecordingOption<RecordingOptionOnlyAudio>().enabled as Boolean
    }

    /**
     * Returns the device's natural orientation by comparing the current rotation with the current
     * configuration. For example, rotation 90 with a portrait configuration means the natural
     * orientation is landscape, and rotation 0 with portrait means portrait.
     */
    fun getDeviceDefaultOrientation(): Int {
        val windowManager = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        val config = activity.resources.configuration

        val rotation = windowManager.defaultDisplay.rotation

        return if ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && config.orientation == Configuration.ORIENTATION_LANDSCAPE || (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Configuration.ORIENTATION_LANDSCAPE
        } else {
            Configuration.ORIENTATION_PORTRAIT
        }
    }

    /**
     * Checks once immediately, then schedules the 30 s repeat.
     */
    private fun startBtBatteryCheck() {
        if (!interactor.getBluetoothDeviceBatteryOk()) {
            _btMicState.postValue(BluetoothMicState.LOW_BATTERY)
        }
        batteryHandler.postDelayed(runnableMicBatteryCheck, getSecondsToMillis(30L))
    }

    private fun stopBtBatteryCheck() {
        batteryHandler.removeCallbacks(runnableMicBatteryCheck)
    }

    /**
     * Starts the meter 2 s later, and only when audio-capture permission is granted. Posting it on
     * mAmplitudeHandler lets stopAudioAmplitude cancel a pending start as well as the running
     * loop.
     */
    private fun startAudioAmplitude() {
        if (!getUseNewRecorder()) {
            mAmplitudeHandler.postDelayed({
                if (permissionManager.audioCapturePermissionsOk()) {
                    AudioMeter.getInstance().startRecording()
                    mAudioAplitudeRunnable.run()
                }
            }, 2000L)
        }
    }

    private fun stopAudioAmplitude() {
        if (!getUseNewRecorder()) {
            AudioMeter.getInstance().stopRecording()
            mAmplitudeHandler.removeCallbacksAndMessages(null)
        }
    }

    fun stopTimer() {
        startedTimer = false
        handler.removeCallbacks(runnableFileSize)
    }

    fun startTimer() {
        startedTimer = true
        // The first tick comes 1.5 s after the start, and each tick schedules the next through
        // startTimer.
        handler.postDelayed(runnableFileSize, 1500L)
    }

    /**
     * A low-battery warning clears batteryOk, alerts the user and stops a running recording.
     * batteryOk becomes true again only on an explicit BATTERY_OK; other arguments are ignored.
     */
    override fun update(o: java.util.Observable?, arg: Any?) {
        if (arg == IrisWarning.BATTERY_LOW) {
            batteryOk = false
            statusChecks()
            if (isRecording) {
                stopRecording(StoppedBy.BATTERY_LOW)
            }
        } else if (arg == IrisWarning.BATTERY_OK) {
            batteryOk = true
        }
    }

    private val TAG = "RecordingPresenter"

    override fun onBluetoothMicConnected() {
        activity.runOnUiThread {
            _btMicState.postValue(BluetoothMicState.CONNECTED)
        }
    }

    override fun onBluetoothMicDisconnected() {
        activity.runOnUiThread {
            // A disconnect reports DISCONNECTED only if a connection was seen during this screen's
            // life; otherwise it reports NO_CONNECTED.
            if (btMicWasConnected)
                _btMicState.postValue(BluetoothMicState.DISCONNECTED)
            else
                _btMicState.postValue(BluetoothMicState.NO_CONNECTED)
        }
    }

    /**
     * For example, 30 gives 30000 and 2 gives 2000.
     */
    fun getSecondsToMillis(secondsToMillis: Long): Long = secondsToMillis * 1000

    /**
     * Turns fling gestures on any view it is attached to into SwipeDirection events on one
     * PublishSubject.
     */
    inner class ObservableSwipeGestureDetector : GestureDetector.SimpleOnGestureListener(), View.OnTouchListener {
        private val subject = PublishSubject.create<SwipeDirection>()
        val mDetector: GestureDetectorCompat = GestureDetectorCompat(activity, this)

        private val SWIPE_THRESHOLD = 100
        private val SWIPE_VELOCITY_THRESHOLD = 100

        /**
         * Returning true claims the down event; GestureDetector needs this to deliver the later
         * fling.
         */
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }

        /**
         * The axis with the larger travel decides the direction. That travel must exceed 100
         * pixels, and the speed on the same axis must exceed 100. For example, diffX 150, diffY 40
         * and velocityX 300 emit RIGHT, while diffX -80 emits nothing. The method returns true
         * only when a swipe was emitted.
         */
        override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
            var result = false
            try {
                if (e2 != null && e1 != null) {
                    val diffY = e2.y - e1.y
                    val diffX = e2.x - e1.x
                    if (abs(diffX) > abs(diffY)) {
                        if (abs(diffX) > SWIPE_THRESHOLD && abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                            if (diffX > 0) {
                                subject.onNext(SwipeDirection.RIGHT)
                            } else {
                                subject.onNext(SwipeDirection.LEFT)
                            }
                            result = true
                        }
                    } else if (abs(diffY) > SWIPE_THRESHOLD && abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffY > 0) {
                            subject.onNext(SwipeDirection.BOTTOM)
                        } else {
                            subject.onNext(SwipeDirection.TOP)
                        }
                        result = true
                    }
                }
            } catch (exception: Exception) {
                // After onError the subject terminates, so later flings emit nothing to any
                // subscriber.
                subject.onError(exception)
                exception.printStackTrace()
            }

            return result
        }

        fun swipeStream(): Observable<SwipeDirection> {
            return subject
        }

        /**
         * Passes every touch to the detector and returns its result as the consumed flag.
         */
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            return mDetector.onTouchEvent(event)
        }
    }
}
