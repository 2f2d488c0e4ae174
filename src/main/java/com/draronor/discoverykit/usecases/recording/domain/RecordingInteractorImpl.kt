/*
 * Connects a recording screen's presenter, reached through `output`, to the data, storage, login,
 * notification and Bluetooth managers. Recording setup creates a video, a reflection and Chronos
 * metadata together and stores them; `saveVideo` later writes the same three back. Bluetooth SCO
 * events from the app-wide helper update `wasMicDisconnected` and are forwarded to `output`, and
 * `getBluetoothDeviceInfo` reads that flag. Queue alerts are shown as dialogs while
 * `alertSubscription` is live: `init` and `onStart` subscribe, and `onStop` disposes. `output`
 * must be assigned before Bluetooth callbacks can reach the presenter.
 */
package com.draronor.discoverykit.usecases.recording.domain

import android.content.BroadcastReceiver
import android.content.Context
import com.draronor.android_sdk.data.region.IrisRegion
import com.draronor.android_sdk.data.region.IrisRegionManager
import com.draronor.discoverykit.R
import com.draronor.discoverykit.application.BluetoothHelperListener
import com.draronor.discoverykit.application.DraroNorApplication
import com.draronor.discoverykit.data.ChronosMetaManager
import com.draronor.discoverykit.data.IrisReflectionDataManager
import com.draronor.discoverykit.data.IrisUserDataManager
import com.draronor.discoverykit.data.IrisVideoDataManager
import com.draronor.discoverykit.data.common.Result
import com.draronor.discoverykit.data.login.LoginManager
import com.draronor.discoverykit.managers.ConnectivityManager
import com.draronor.discoverykit.managers.IrisNotificationsManager
import com.draronor.discoverykit.managers.Location
import com.draronor.discoverykit.managers.LocationDelegate
import com.draronor.discoverykit.managers.PersonalDeviceManager
import com.draronor.discoverykit.model.IrisReflection
import com.draronor.discoverykit.model.IrisUser
import com.draronor.discoverykit.model.IrisVideo
import com.draronor.discoverykit.utils.AlertMsg
import com.draronor.discoverykit.utils.Alerts
import com.draronor.discoverykit.utils.getBatteryLevel
import com.draronor.discoverykit.utils.IrisQueue
import com.draronor.discoverykit.utils.StorageIrisManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class RecordingInteractorImpl(val context: Context) : RecordingInteractorInterface,
    LocationDelegate {
    /**
     * Nullable receiver for presenter callbacks; any Bluetooth events that arrive while it is null
     * are silently dropped.
     */
    var output: RecordingInteractorOutput? = null

    private val queue = IrisQueue.getInstance()
    private val irisUserData = IrisUserDataManager(context)
    private val irisReflectionData = IrisReflectionDataManager(context)
    private val irisVideoData = IrisVideoDataManager(context)
    private val locationManager = Location(context, this)
    private val regionManager = IrisRegionManager(context)
    private val personalDevice = PersonalDeviceManager(context)
    val storageManager = StorageIrisManager()
    val chronosMetaManager = ChronosMetaManager(context)
    val connectivity = ConnectivityManager(context)
    /**
     * App-wide helper shared by every instance; `init` overwrites its single listener, so only the
     * most recently built interactor gets SCO events.
     */
    private val bluetoothHelper = DraroNorApplication.instance.bluetoothHelper
    private val loginManager = LoginManager(context)
    private val notificationsManager = IrisNotificationsManager(context)
    /**
     * Only ever set to true here, so once the mic has dropped, the status shows "disconnected"
     * rather than "not paired" until SCO comes back.
     */
    private var wasMicDisconnected = false
    var broadCastReceiver: BroadcastReceiver? = null
    private var alertSubscription: Disposable? = null

    init {
        bluetoothHelper.listener = object : BluetoothHelperListener {
            override fun onBTScoDisabled() {
                wasMicDisconnected = true
                output?.onBluetoothMicDisconnected()
            }

            override fun onBTScoEnabled() {
                output?.onBluetoothMicConnected()
            }
        }
        // Subscribing in `init` lets queue alerts appear even before the first `onStart`.
        subscribeToAlerts()
    }

    private fun subscribeToAlerts() {
        // Dialogs are built on the main thread with the current activity as their window; alerts
        // that arrive when no activity is current are discarded.
        alertSubscription = queue.alertMsg.observeOn(AndroidSchedulers.mainThread()).subscribe { alertMsg ->
            val context = DraroNorApplication.instance.currentActivity
            if (context != null) {
                when (alertMsg) {
                    is AlertMsg.ConfirmationAlertMsg -> Alerts.showChooseError(
                        context,
                        alertMsg.msg,
                        null,
                        { alertMsg.confirmationAction?.invoke() }
                    )
                    is AlertMsg.InputPasswordAlertMsg -> Alerts.showLoginAlert(
                        context,
                        alertMsg.username,
                        alertMsg.msg,
                        { password -> alertMsg.confirmationAction?.invoke(password) }
                    )
                }
            }
        }
    }

    /**
     * The video, reflection and metadata are created in that order because each step takes the
     * object made before it. The video is then linked to its reflection before the reflection's
     * fields are filled in and saved.
     */
    override suspend fun createNewVideo(user: IrisUser?): IrisVideo {
        val newVideo = irisVideoData.new()
        val newReflection = irisReflectionData.new(newVideo)
        chronosMetaManager.new(newReflection)
        irisVideoData.updateVideoWithReflection(newVideo, newReflection)
        // When the reflection has no metadata, the connectivity flag is skipped rather than
        // failing.
        newReflection.chronosMetadata?.internetConnection = connectivity.isCurrentlyConnected()
        newReflection.user = user
        irisReflectionData.saveReflection(newReflection)
        return newVideo
    }

    override fun isConnectedToInternet(): Boolean {
        return connectivity.isCurrentlyConnected()
    }

    private fun saveReflection(reflection: IrisReflection) {
    }

    /**
     * Saves the video first, then its reflection, then that reflection's metadata; a null
     * reflection skips both later saves.
     */
    override suspend fun saveVideo(irisVideo: IrisVideo) {
        irisVideoData.updateVideo(irisVideo)
        irisVideo.reflection?.let {
            irisReflectionData.saveReflection(it)
        }
        irisVideo.reflection?.chronosMetadata?.let {
            chronosMetaManager.saveMetadata(it)
        }
    }

    override fun personalSharedModeSelected() {
        personalDevice.firstRunDone()
    }

    override fun updateBadge() {
        // The badge number is the count of videos in the queue that are not yet uploaded.
        notificationsManager.setBage(getNumUploads())
    }

    override fun onCreate() {
        startLocationIfFirstRun()
        queue.retryIfNoUploading()
    }

    // Location updates start only on first run; without the permission yet, they start once it is granted.
    override fun startLocationIfFirstRun() {
        if (personalDevice.isFirstRun()) {
            locationManager.startUpdatingLocation()
        }
    }

    /**
     * On success, the signed-in user is attached to the given reflection, if there is one, before
     * `callbackOk` runs; errors are passed to `callbackError` unchanged.
     */
    override fun login(
        reflection: IrisReflection?,
        username: String,
        password: String,
        callbackOk: (IrisUser) -> Unit,
        callbackError: (Error) -> Unit
    ) {
        loginManager.login(
            username,
            password,
            { user ->
                reflection?.let {
                    it.user = user
                    saveReflection(it)
                }
                callbackOk(user)
            },
            { error -> callbackError(error) }
        )
    }

    /**
     * Coroutine variant that returns a `Result` instead of using callbacks and leaves every
     * reflection untouched.
     */
    override suspend fun login(username: String, password: String): Result<IrisUser, Error> {
        return loginManager.login2(username, password)
    }

    override fun onStart() {
        // `!= false` is true when the subscription is null or already disposed, so a second
        // `onStart` does not add a duplicate subscriber that would show every alert twice.
        if (alertSubscription?.isDisposed != false) {
            subscribeToAlerts()
        }
    }

    /**
     * Disposing here stops dialogs from being opened against an activity that is no longer
     * visible.
     */
    override fun onStop() {
        alertSubscription?.dispose()
    }

    override fun onFinishRecording() {
    }

    override fun getPercentage(): Int {
        val notUploadedCount = queue.videosNotUploaded.size
        if (notUploadedCount == 0) {
            return 100
        }
        return (100.0f / notUploadedCount).toInt()
    }

    override fun getNumUploads(): Int {
        return queue.videosNotUploaded.size
    }

    override  fun getBluetoothDeviceName(): String = bluetoothHelper.bluetoothDeviceName()
    /**
     * Rows with null values are dropped, so an unknown battery level gives only "Name" and
     * "Status". An active SCO link takes precedence over the earlier disconnect flag when the
     * status is chosen.
     */
    override fun getBluetoothDeviceInfo(): String {
        val entries = mapOf<String, Any?>(
            "Name" to getBluetoothDeviceName(),
            "Status" to when {
                bluetoothHelper.isOnHeadsetSco -> context.getString(R.string.bt_info_mic_paired)
                wasMicDisconnected -> context.getString(R.string.bt_info_mic_disconnected)
                else -> context.getString(R.string.bt_info_mic_not_paired)
            },
            "Battery level" to bluetoothHelper.getBatteryLevel()
        )
        return entries
            .filterValues { it != null }
            .map { "${it.key}: ${it.value}" }
            .joinToString("\n")
    }

    override fun getBluetoothDeviceBatteryOk(): Boolean {
        val batteryLevel = bluetoothHelper.getBatteryLevel()
        // An unknown level counts as acceptable; a level of 20 returns false and 21 returns true.
        return batteryLevel == null || batteryLevel > 20
    }

    override fun regionReceived(irisRegion: IrisRegion) {
        regionManager.setRegion(irisRegion)
    }

    override fun personalDevice() = personalDevice.personalDevice()

    override suspend fun personalUser(): IrisUser? {
        // The first component of the personal-device value is used as the key for the user lookup;
        // with no personal device, the result is null.
        return personalDevice.personalDevice()?.let {
            irisUserData.userBy(it.first)
        }
    }

    override fun isFirstRun(): Boolean {
        return personalDevice.isFirstRun()
    }

    override fun enoughSpace(irisVideo: IrisVideo) = storageManager.enoughStorage(irisVideo)

    override fun enoughSpace(starting: Boolean) = storageManager.enoughStorage(starting)

    override fun megAvailable() = storageManager.megAvailable()

    override fun isBluetoothHeadsetConnected() = bluetoothHelper.isOnHeadsetSco

    override fun stopBluetoothHeadset() = bluetoothHelper.stop()

    /**
     * When SCO is already on, the helper is not started again, so `output` is called directly to
     * give the presenter the same signal it would get when SCO is enabled.
     */
    override fun startBluetoothHeadset() {
        if (!bluetoothHelper.isOnHeadsetSco) {
            bluetoothHelper.start()
        } else {
            output?.onBluetoothMicConnected()
        }
    }
}
