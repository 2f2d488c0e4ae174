/*
 * This activity is the view for a recording screen: it passes lifecycle and UI events to a
 * RecordingPresenter, which calls back through RecordingView to drive the button, banners, timers,
 * upload count and Bluetooth mic colour. onCreate builds the presenter and interactor and binds
 * the views. onResume starts a camera HandlerThread and, once permissions are ready, posts
 * setUpCamera. That method builds a GPU or media MovieRecorder on one of two preview containers,
 * chosen by the presenter's new-recorder flag. onPause stops recording or releases the recorder,
 * then releases the camera and joins the thread. Settings streams set restartCamera and release
 * the camera, and the recorder's onCameraStoppedStarted callback then rebuilds it through
 * setUpCamera.
 */
package com.draronor.discoverykit.usecases.recording.presentation.view.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.Sensor
import android.hardware.SensorManager
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CaptureRequest
import android.media.CamcorderProfile
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Parcelable
import android.os.SystemClock
import android.util.Log
import android.util.Size
import android.util.SparseIntArray
import android.view.KeyEvent
import android.view.OrientationEventListener
import android.view.Surface
import android.view.View
import android.view.ViewPropertyAnimator
import android.view.WindowManager
import android.widget.Button
import android.widget.Chronometer
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope

import com.google.firebase.FirebaseApp
import com.draronor.android_sdk.data.login.VideoQuality
import com.draronor.discoverykit.R
import com.draronor.discoverykit.application.BaseActivity
import com.draronor.discoverykit.customviews.OrientationChangeView
import com.draronor.discoverykit.customviews.UploadProgressLayout
import com.draronor.discoverykit.data.common.GainData
import com.draronor.discoverykit.managers.IrisLantarexManager
import com.draronor.discoverykit.managers.IrisLogger
import com.draronor.discoverykit.model.IrisUser
import com.draronor.discoverykit.model.IrisVideo
import com.draronor.discoverykit.usecases.SelectUserDialog.presentation.view.SelectUserDialog
import com.draronor.discoverykit.usecases.SelectUserDialog.presentation.view.SelectUserDialogListener
import com.draronor.discoverykit.usecases.cameraSettings.presentation.view.CameraSettingsFragment
import com.draronor.discoverykit.usecases.dashboard.presentation.view.DashboardFragment
import com.draronor.discoverykit.usecases.dashboard.presentation.view.UploadDetailFragment
import com.draronor.discoverykit.usecases.recording.AudioVideoMediaMuxer
import com.draronor.discoverykit.usecases.recording.BannerData
import com.draronor.discoverykit.usecases.recording.GPUMovieRecorder
import com.draronor.discoverykit.usecases.recording.MediaMovieRecorder
import com.draronor.discoverykit.usecases.recording.MediaVideoEncoder
import com.draronor.discoverykit.usecases.recording.MovieRecorder
import com.draronor.discoverykit.usecases.recording.MovieRecorderListener
import com.draronor.discoverykit.usecases.recording.domain.RecordingInteractorImpl
import com.draronor.discoverykit.usecases.recording.presentation.presenter.RecordingPresenter
import com.draronor.discoverykit.usecases.recording.presentation.presenter.StoppedBy
import com.draronor.discoverykit.usecases.recording.presentation.presenter.SwipeDirection
import com.draronor.discoverykit.usecases.recording.presentation.view.BluetoothMicState
import com.draronor.discoverykit.usecases.recording.presentation.view.camProfile
import com.draronor.discoverykit.usecases.recording.presentation.view.size
import com.draronor.discoverykit.usecases.recording.presentation.view.RecordingView
import com.draronor.discoverykit.usecases.recording.presentation.view.SampleCameraGLView
import com.draronor.discoverykit.usecases.recording.presentation.view.StartButtonStatus
import com.draronor.discoverykit.usecases.recordingSettings.presentation.view.RecordingSettingsFragment
import com.draronor.discoverykit.usecases.recordingSettings.presentation.view.Wrapper
import com.draronor.discoverykit.utils.Alerts
import com.draronor.discoverykit.utils.closestBy
import com.draronor.discoverykit.utils.fadein
import com.draronor.discoverykit.utils.fadeout
import com.draronor.discoverykit.utils.removeAll
import com.draronor.discoverykit.utils.NavFragments
import com.draronor.discoverykit.utils.Resolutions
import com.draronor.discoverykit.utils.UrlHelper

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.activity_main.*

import java.lang.ref.WeakReference
import java.util.Collections
import java.util.Comparator
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

/**
 * Implements RecordingView, and the activity passes itself to the presenter several times, so
 * every override below is a callback the presenter can make.
 */
class RecordingActivity : BaseActivity(), RecordingView {


    /**
     * Assigned by setupPresenters, which onCreate calls before super.onCreate; any use before that
     * throws an uninitialised-property error.
     */
    lateinit var presenter: RecordingPresenter

    /**
     * Re-entry guard for stopRecording: set true there and cleared only in releaseRecorder, which
     * every path of stopRecordingVideo reaches.
     */
    private var isStopping: Boolean = false

    /**
     * Starts as true, so the first orientation reading that counts as landscape right changes
     * nothing; only a change of state shows or hides the warning.
     */
    private var landscape: Boolean = true

    private val TAG = "RecordingActivity"
    private val SENSOR_ORIENTATION_DEFAULT_DEGREES = 270
    private val SENSOR_ORIENTATION_INVERSE_DEGREES = 180
    private val SENSOR_ORIENTATION_PORTRAIT_DEGREES = 90
    /**
     * The three tables map the four Surface rotation constants to degree values; setupOrientations
     * fills them.
     */
    private val DEFAULT_ORIENTATIONS = SparseIntArray()
    private val INVERSE_ORIENTATIONS = SparseIntArray()
    private val PORTRAIT_ORIENTATIONS = SparseIntArray()
    val REQUEST_ALL_PERMISSIONS= 200
    lateinit var txtSize: TextView
    lateinit var txtClock: Chronometer
    lateinit var txtBanner: TextView
    lateinit var mainLayout: ConstraintLayout
    var mPreviewSize: android.util.Size? = null
    private var mVideoSize: android.util.Size? = null
    private var mRecorder: AudioVideoMediaMuxer? = null
    private var movieRecorder: MovieRecorder? = null
    private var videoEncoder: MediaVideoEncoder? = null
    lateinit var btnRecording: Button
    var cameraDevice: CameraDevice? = null
    var cameraID: String? = null
    lateinit var captureRequest: CaptureRequest
    lateinit var mPreviewBuilder: CaptureRequest.Builder
    var mPreviewSession: CameraCaptureSession? = null
    /**
     * A fresh thread is created on every resume and joined on every pause, because a HandlerThread
     * that has quit cannot be started again.
     */
    lateinit var mBackgroundThread: HandlerThread
    lateinit var mBackgroundHandler: Handler
    private var mCameraView: SampleCameraGLView? = null
    lateinit var txtBannerAnon: TextView
    lateinit var banner: RelativeLayout
    lateinit var bannerAnon: RelativeLayout
    lateinit var progressBar: ProgressBar
    lateinit var txtProgressBar: TextView
    lateinit var btnBluetooth: ImageButton
    private var onlyAudio: Boolean = false
    /**
     * Created in onCreate; the presenter turns it on and off through enableOrientationSensor, and
     * onPause always disables it.
     */
    lateinit var orientationListener: OrientationEventListener

    private var mSensorManager: SensorManager? = null
    private var mMagneticSensor: Sensor? = null
    private var mOrientation: Sensor? = null
    private var mSensorOrientation = 0
    var mGravity: FloatArray? = null
    var mGeomagnetic: FloatArray? = null

    /**
     * Non-null while a delayed show of the orientation warning is pending; the task compares
     * itself with this field before acting.
     */
    private var showOrientationTimer: TimerTask? = null

    /**
     * Set just before releaseCamera whenever the camera must be rebuilt; onCameraStoppedStarted
     * reads it, calls setUpCamera if it is true, and then clears it.
     */
    private var restartCamera = false

    private val mCameraOpenCloseLock = Semaphore(1)

    /**
     * The running banner fade, cancelled before the next one starts so a fade-in and a fade-out
     * never run on the banner at once.
     */
    private var currentBannerAnimation: ViewPropertyAnimator? = null

    /**
     * Manual resolution from the settings stream; null means the size comes from the selected
     * quality through adjustedSize.
     */
    private var resolutionSelected: Size? = null

    private var handler: Handler? = null

    /**
     * True from onPause until the next onResume; startedRecording ignores the callback while it is
     * set.
     */
    private var isInBackground = false


    /**
     * Formats a profile as width and height, for example "1280 x 720".
     */
    fun CamcorderProfile.getStringResolution() = "$videoFrameWidth x $videoFrameHeight"

    /**
     * Last fallback for adjustedSize, used when neither the quality list nor a camcorder profile
     * gives a size.
     */
    private val defaultSize = Size(1280, 720)

    /**
     * Three-step fallback: a size from the 16:9 list for the current camera (an empty list when
     * that is null), then the quality's camcorder profile frame size, then 1280x720. It needs
     * presenter and resolutions to be set first.
     */
    fun adjustedSize(quality: VideoQuality): Size =
            (quality.size(resolutions.camera169ResAvailable(presenter.isFrontCamera()) ?: emptyList())
                    ?: quality.camProfile()?.let { Size(it.videoFrameWidth, it.videoFrameHeight) })
                    ?: defaultSize


    override fun onCreate(savedInstanceState: Bundle?) {
        // The presenter and resolutions are set before super.onCreate, and the theme is set before
        // it as Android requires, so later calls made during creation find them.
        setupPresenters()
        setupOrientations()
        resolutions = Resolutions(this)
        handler = Handler()
        setTheme(R.style.AppTheme)

        super.onCreate(savedInstanceState)

        FirebaseApp.initializeApp(this)
        // The layout must be inflated before setupButtons, because the synthetic view properties
        // and findViewById resolve against it.
        setContentView(R.layout.activity_main)

        setupButtons()

        // Only the launch URI goes here; URIs delivered later to the running activity arrive
        // through onNewIntent.
        presenter.onCreate(intent.data)

        // Keeps the display on for as long as this window is showing.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        orientationListener = object : OrientationEventListener(this) {
            override fun onOrientationChanged(orientation: Int) {
                orientationChanged(orientation)
            }
        }

        // Listen for media button presses
        val filter = IntentFilter(Intent.ACTION_MEDIA_BUTTON)
        // The receiver is registered here and unregistered in onDestroy, so it lives exactly as
        // long as the activity.
        filter.priority = 10000000
        registerReceiver(receiver, filter)

        // Requests permissions only when they are not ready; onResume handles the case where they
        // were asked for and are still missing.
        if (!presenter.getArePermissionsReady()) {
            presenter.requestPermissions()
        }

        // Only the container that matches the recorder setUpCamera will build is made visible.
        if (presenter.getUseNewRecorder()) {
            viewFinder.visibility = View.VISIBLE
        } else {
            cameraViewWrapper.visibility = View.VISIBLE
        }

        Log.d(TAG, "intent uri: ${intent.data}")

    }


    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A null intent passes null on to processUri.
        presenter.processUri(intent?.data)
    }

    override fun onDestroy() {
        presenter.onDestroy()
        // The presenter is torn down first, then the media-button receiver registered in onCreate
        // is removed.
        unregisterReceiver(receiver)
        super.onDestroy()
    }

    private fun setupOrientations() {

        // Each table gets one entry per rotation constant, and append keeps the keys in ascending
        // order.
        DEFAULT_ORIENTATIONS.append(Surface.ROTATION_0, 90)
        DEFAULT_ORIENTATIONS.append(Surface.ROTATION_90, 0)
        DEFAULT_ORIENTATIONS.append(Surface.ROTATION_180, 270)
        DEFAULT_ORIENTATIONS.append(Surface.ROTATION_270, 180)

        INVERSE_ORIENTATIONS.append(Surface.ROTATION_0, 270)
        INVERSE_ORIENTATIONS.append(Surface.ROTATION_90, 180)
        INVERSE_ORIENTATIONS.append(Surface.ROTATION_180, 90)
        INVERSE_ORIENTATIONS.append(Surface.ROTATION_270, 0)

        PORTRAIT_ORIENTATIONS.append(Surface.ROTATION_0, 90)
        PORTRAIT_ORIENTATIONS.append(Surface.ROTATION_90, 180)
        PORTRAIT_ORIENTATIONS.append(Surface.ROTATION_180, 270)
        PORTRAIT_ORIENTATIONS.append(Surface.ROTATION_270, 0)
    }

    override fun onResume() {
        super.onResume()
        isInBackground = false
        presenter.onResume()
        // The background thread must exist before anything uses mBackgroundHandler, and onPause
        // joins it.
        startBackgroundThread()
        // Cached here and read by stopRecordingVideo to decide whether the preview session is
        // touched.
        onlyAudio = presenter.isAudioOnly()

        if (presenter.getArePermissionsReady()) {
            // Posting waits for a layout pass, so the measuredWidth that setUpCamera reads is the
            // laid-out width and not 0 on the first resume.
            cameraViewWrapper.post {
                setUpCamera()
            }
        } else if(presenter.getArePermissionsAsked()) {
            // Reached only when permissions were already asked for and are still missing; the
            // confirm action opens the app's system settings.
            Alerts.showChooseError(this,
                    getString(R.string.recording_permissions),
                    applicationContext.getString(R.string.permission_record_not_allowed), {
                presenter.openAppSystemSettings()
            })
        }

    }

    override fun onPause() {
        // Uploads close first, and commitAllowingStateLoss makes that legal even this late in the
        // lifecycle.
        closeUploads()
        // Set before the stop so a late startedRecording callback does not update the UI.
        isInBackground = true
        if (presenter.isRecording) {
            // While recording, the presenter performs the stop with the APP_PAUSED reason;
            // otherwise only the muxer is released.
            presenter.stopRecording(StoppedBy.APP_PAUSED)
        } else {
            releaseRecorder()
        }
        releaseCamera()
        orientationListener.disable()
        // Done last: it blocks the main thread until the camera looper has quit.
        stopBackgroundThread()
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
        // Pairs with observeForever in onStart; a forever observer is not tied to the lifecycle,
        // so without this it would keep referencing the activity.
        presenter.btMicState.removeObserver(btMicObserver)
        presenter.onStop()
    }

    /**
     * Maps each mic state to a circle background. The when is used as a value and has no else
     * branch, so the compiler makes it cover every state, and a new state needs a new branch.
     */
    private val btMicObserver = Observer<BluetoothMicState> {
        val btDrawable = when (it) {
            BluetoothMicState.CONNECTED -> getDrawable(R.drawable.circle_button_green)
            BluetoothMicState.DISCONNECTED -> getDrawable(R.drawable.circle_button_red)
            BluetoothMicState.NO_CONNECTED -> getDrawable(R.drawable.circle_button_gray)
            BluetoothMicState.LOW_BATTERY -> getDrawable(R.drawable.circle_button_orange)
        }
        btnBluetooth.background = btDrawable
    }

    override fun onStart() {
        super.onStart()
        presenter.onStart()

        presenter.btMicState.observeForever(btMicObserver)
    }

    /**
     * Replaces any previous GL view with a new one. On the main thread runOnUiThread runs the
     * block at once, so mCameraView holds the new view when the GPU recorder is built just after.
     */
    private fun setUpCameraView() {
        runOnUiThread {
            cameraViewWrapper.removeAllViews()
            mCameraView = SampleCameraGLView(applicationContext)
            cameraViewWrapper.addView(mCameraView)
        }
    }

    private fun setUpCamera() {
        Log.d(TAG, "setUpCamera")

        // Two sizes are chosen: size is the 16:9 preview resolution that closestBy picks for the
        // container's measured width, and resolution is the recorded file size.
        val widthCam = cameraViewWrapper.measuredWidth
        val size = resolutions
                .camera169ResAvailable(presenter.isFrontCamera())
                ?.let { list -> closestBy(list, widthCam) }
                ?: defaultSize

        val quality = presenter.getQualitySelected()
        // Anonymised mode always uses the quality-derived size and ignores a manual choice;
        // otherwise a manual choice wins over the quality.
        val resolution = when {
            presenter.anonymised -> adjustedSize(quality)
            resolutionSelected == null -> adjustedSize(quality)
            else -> resolutionSelected!!
        }

        val profile = quality.camProfile()
        // Builds "size-frameRate-videoBitRate-audioBitRate-sampleRate"; with no profile it
        // becomes, for example, "1280x720-null-null-null-null".
        presenter.setRecordingResDetails("$resolution-${profile?.videoFrameRate}-${profile?.videoBitRate}-${profile?.audioBitRate}-${profile?.audioSampleRate}")

        val listener = object : MovieRecorderListener {

            override fun onRecordingStopped(fileUrl: String) {
                IrisLogger.logInfo(presenter.irisVideo, "RecordingActivity: onRecordingStopped")
                presenter.stoppedRecording(fileUrl)
                // Hides the blinking indicator; its animation loop stops by itself once the
                // presenter no longer reports recording.
                recording_indicator.alpha = 0f
            }

            override fun onRecordingStarted(fileUrl: String) {
                IrisLogger.logInfo(presenter.irisVideo, "RecordingActivity: onRecordingStarted")
                // Passes the recorder's current audio gain along with the file URL.
                presenter.startedRecording(fileUrl, movieRecorder?.audioGain)
            }

            override fun onError(error: Error) {
                Alerts.showError(this@RecordingActivity, error)
                IrisLogger.logErrorVideo(presenter.irisVideo, "RecordingActivity: CameraRecorder: onError", error.message)
            }

            // Rebuilds the camera only when a settings change asked for it, and clears the flag
            // either way so later stop and start events do not rebuild again.
            override fun onCameraStoppedStarted() {
                if (restartCamera) {
                    setUpCamera()
                }
                restartCamera = false

            }
        }

        // The old path puts a fresh GL view in cameraViewWrapper and passes the anonymised flag to
        // the recorder; the new path draws into viewFinder.
        if(!presenter.getUseNewRecorder()){
            setUpCameraView()
            movieRecorder = GPUMovieRecorder(this, mCameraView, presenter.anonymised, listener)
        } else {
            movieRecorder = MediaMovieRecorder(this, viewFinder, listener)
        }

        // The file resolution goes first and the preview size second, followed by the camera
        // facing.
        movieRecorder?.setup(resolution, size, presenter.isFrontCamera())

        // Gain is applied again each time the camera is rebuilt, because every rebuild creates a
        // new recorder.
        setDefaultGain()

    }

    private fun setDefaultGain() {
        // A non-zero gain applies only when Build.MODEL has a gainDefaults entry and the connected
        // Bluetooth device name is in that model's gainBTapply list. A listed model with an
        // unlisted device, or an unlisted model, gets GainData.zero.
        val gain = gainDefaults[Build.MODEL]?.run {
            val appplyBTMic = gainBTapply[Build.MODEL]?.contains(presenter.getBluetoothDeviceName())
            if (appplyBTMic == true) {
                this
            } else {
                GainData.zero
            }
        } ?: GainData.zero
        movieRecorder?.applyGain(gain)
    }

    override fun updateProgressVideo(video: IrisVideo?) {
        // A null video is passed straight through to the progress layout.
        currentProgressBar.irisVideo = video
    }

    // - MARK: - SETUP

    fun setupPresenters() {
        // Circular link: the presenter needs the interactor when it is built, so the interactor's
        // output can only point back at the presenter afterwards.
        val interactor = RecordingInteractorImpl(this)
        presenter = RecordingPresenter(this, interactor, this, this, navFragments, this.lifecycleScope)
        interactor.output = presenter
    }

    /**
     * Created when the activity object is constructed, and bound to the uploads frame container.
     */
    override var navFragments: NavFragments = NavFragments(supportFragmentManager, R.id.recording_frame_uploads_fragments)

    lateinit var btnSettings: ImageButton
    internal lateinit var currentProgressBar: UploadProgressLayout
    lateinit var txtNumUploads: TextView
    private lateinit var fragmentUploads: FrameLayout
    lateinit var orientationView: OrientationChangeView

    fun setupButtons() {

        currentProgressBar = recording_upload_progressbar
        // Tapping the progress view opens the uploads dashboard, just as a right swipe does.
        currentProgressBar.progressView.setOnClickListener { openUploads() }

        txtNumUploads = recording_number_uploads_text
        fragmentUploads = recording_frame_uploads_fragments
        mainLayout = recording_mainLayout

        btnRecording = findViewById<Button>(R.id.btn_start_recording)
        btnRecording.setOnClickListener {
            if (!presenter.isRecording) {
                presenter.startRecording()
            } else {
                presenter.stopRecording(StoppedBy.STOP_BUTTON)
            }
        }
        btnRecording.background = getDrawable(R.drawable.circle_big_primary_button)

        btnSettings = findViewById<ImageButton>(R.id.btn_camera_settings)
        btnSettings.setOnClickListener {
            loadCameraSettings()
        }

        val btnSetting = findViewById<ImageButton>(R.id.btn_recording_settings)
        btnSetting.setOnClickListener {
            toggleCameraSettings()
        }

        // A tap on the background closes everything only when the top nav fragment is dismissable.
        mainLayout.setOnClickListener {
            navFragments.currentFragment?.let { fragment ->
                if (fragment.isDismissable) {
                    closeUploads()
                    navFragments.removeAll()
                }
            }
        }

        // While any nav fragment is showing, the banner is hidden; once none are left, the
        // presenter decides the banner again.
        navFragments.containsFragments
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (it) {
                        showHideBanner(false)
                    } else {
                        presenter.refreshBanner()
                    }
                }


        txtClock = recording_txt_time
        txtClock.visibility = View.INVISIBLE
        txtSize = recording_txt_size
        progressBar = progressbar
        progressBar.visibility = View.GONE
        progressBar.progress = 0
        progressBar.max = 100

        txtProgressBar = recording_progress_text
        txtProgressBar.visibility = View.GONE

        banner = recording_banner_personal_device
        txtBanner = recording_banner_txt

        bannerAnon = recording_banner_anon
        txtBannerAnon = recording_anon_banner_txt

        btnBluetooth = btn_bluetooth_icon
        btnBluetooth.setOnClickListener {
            presenter.openBluetoothInfo()
        }

        orientationView = recording_orientation_view

        val frameGest = recording_frame_swipe
        // Only right swipes act; other directions are ignored here.
        presenter.observerGestureView(frameGest)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe { direction ->
                    if (direction == SwipeDirection.RIGHT) {
                        openUploads()
                    }
                }

        findViewById<ImageButton>(R.id.recording_banner_logout)
                .setOnClickListener {
                    // The confirm action is a RecordingActivityLogout built with this activity.
                    Alerts.showChooseError(this, "Sign out?", null, RecordingActivityLogout(this))
                }

        findViewById<ImageButton>(R.id.recording_anon_banner_close)
                .setOnClickListener {
                    bannerAnon.fadeout()
                }

    }

    override fun showUploadText(text: String, numUploads: Int, isError: Boolean) {
        // The count shows in red for errors and blue otherwise, and is hidden when it is zero or
        // below.
        if (numUploads > 0) {
            if (isError) {
                txtNumUploads.setTextColor(resources.getColor(R.color.irisRed))
            } else {
                txtNumUploads.setTextColor(resources.getColor(R.color.irisBlue))
            }
            txtNumUploads.text = "$numUploads"
            txtNumUploads.visibility = View.VISIBLE
        } else {
            txtNumUploads.visibility = View.GONE
        }
    }

    //  MARK: - CAMERA

    val REPEAT_INTERVAL = 40L

    // MARK: ----- Upload Fragment
    private fun openUploads() {
        // The presenter is told before the dashboard fragment is added.
        presenter.onOpenUploads()
        loadUploadsDashboard()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results go to the shared IrisLantarexManager instance after the base class has handled
        // them.
        IrisLantarexManager.instance.activityResult(requestCode, resultCode, data)
    }


    private fun toggleCameraSettings() {
        // Acts as a toggle: if a settings fragment is open, all nav fragments are removed;
        // otherwise uploads close and a new settings fragment is opened and subscribed to.
        if (isCameraSettingsOpened()) {
            navFragments.removeAll()
        } else {
            closeUploads()
            val settingsFragment = loadSettingsDashboard()
            settingsFragment.frontCameraObservable
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // A camera switch rebuilds through the stop callback: set the flag,
                        // release, and onCameraStoppedStarted calls setUpCamera with the new
                        // facing.
                        restartCamera = true
                        releaseCamera()
                    })

            settingsFragment.fadeObservable
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // The fade switch only acts during recording: enabled hides the active
                        // preview container and disabled shows it again; stoppedRecording also
                        // shows it.
                        if (presenter.isRecording) {
                            if (it.enabled == true) {
                                if (presenter.getUseNewRecorder()) {
                                    viewFinder.visibility = View.GONE
                                } else {
                                    cameraViewWrapper.visibility = View.GONE
                                }
                            } else {
                                if (presenter.getUseNewRecorder()) {
                                    viewFinder.visibility = View.VISIBLE
                                } else {
                                    cameraViewWrapper.visibility = View.VISIBLE
                                }
                            }
                        }
                    })

            settingsFragment.audioOnlyObservable
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                    })

            settingsFragment.anonymizeObservable
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // Stored on the presenter first, because refreshCamera and setUpCamera
                        // read presenter.anonymised.
                        presenter.anonymised = it

                        refreshCamera()
                    })

            settingsFragment.resolutionSelected
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // A null value clears the manual choice and calls nothing else; a non-null
                        // value also goes through setSize.
                        resolutionSelected = it.value
                        it.value?.let { setSize(it) }
                    })

            settingsFragment.gainSelected
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                    })

            settingsFragment.dropGainThresholdSelected
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                    })

            settingsFragment.noiseSuppressor
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                    })

            settingsFragment.dropGainPerSample
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                    })

            // Seeds the fragment with the current resolution. The subscriber above is already
            // attached, so this value also reaches it, sets resolutionSelected and calls setSize,
            // which restarts only if the size differs from the recorder's file size.
            val adjusted = adjustedSize(presenter.getQualitySelected())
            settingsFragment.resolutionSelected.onNext(Wrapper(resolutionSelected
                    ?: adjusted))

        }
    }

    override fun showAnonymisedMode(anonymised: Boolean) {
        // The recorder is switched first, then the anonymised banner fades in or out to match.
        movieRecorder?.setAnonMode(anonymised)
        if (anonymised) {
            bannerAnon.fadein()
        } else {
            bannerAnon.fadeout()
        }
    }

    override fun enableOrientationSensor(enable: Boolean) {
        if (enable) {
            orientationListener.enable()
        } else {
            orientationListener.disable()
        }
    }

    /**
     * Restarts when the recorder's file width differs from the quality width, the camera facing
     * changed, or a manual resolution exists. For example, quality 1920x1080 against a 1280x720
     * file restarts because 1920 is not 1280.
     */
    private fun refreshCamera(): Size {
        val adjustedSize = adjustedSize(presenter.getQualitySelected())
        if (movieRecorder?.fileSize?.width != adjustedSize.width
                || movieRecorder?.isFrontCamera != presenter.isFrontCamera() // camera changed selected
                || resolutionSelected != null) {          // a resolution was selected manually
            restartCamera = true
            releaseCamera()
        }
        return adjustedSize
    }

    private lateinit var resolutions: Resolutions

    /**
     * Looks at every fragment the manager holds, not only those added through navFragments.
     */
    private fun isCameraSettingsOpened(): Boolean =
            supportFragmentManager
                    .fragments
                    .filterIsInstance<RecordingSettingsFragment>().isNotEmpty()

    private fun getCameraSettingsFragment(): RecordingSettingsFragment? =
            supportFragmentManager
                    .fragments
                    .filterIsInstance<RecordingSettingsFragment>().firstOrNull()

    /**
     * Every dashboard and detail fragment is removed in its own transaction.
     * commitAllowingStateLoss keeps this from throwing when it is called after state is saved, as
     * it is from onPause. The presenter is told even when nothing was removed.
     */
    private fun closeUploads(animate: Boolean = true) {
        supportFragmentManager
                .fragments
                .filter { it is DashboardFragment || it is UploadDetailFragment }
                .map {
                    val transaction = supportFragmentManager.beginTransaction()
                    if (animate) {
                        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left)
                    }
                    transaction.remove(it)
                }.forEach {
                    it.commitAllowingStateLoss()
                }
        presenter.onCloseUploads()
    }

    private fun loadUploadsDashboard(animate: Boolean = true) {
        // Tapping an item replaces the view with that upload's detail.
        navFragments.add(DashboardFragment().apply { onItemUploadTapped = { loadUploadDetail(it) } }, animate)
    }

    private fun loadCameraSettings() {
        navFragments.add(CameraSettingsFragment())
    }

    private fun loadSettingsDashboard(animate: Boolean = true): RecordingSettingsFragment {
        val presenter = this.presenter // the fragment has a presenter of its own
        val frag = RecordingSettingsFragment().apply {
            // The fragment gets only a weak reference, so it does not keep the selected user
            // alive.
            user = WeakReference(presenter.userSelected)
            isAnonymised = presenter.anonymised
            isRecording = presenter.isRecording
            // The elvis operator binds tighter than the comparison, so this reads (count ?: 0) >
            // 1: no recorder or one camera gives false, two or more give true.
            isSwitchCameraSupported = movieRecorder?.getNumCamerasAvailable() ?: 0 > 1
            isAnonModeSupported = !presenter.isChromeBook()
            resList = resolutions.camera169ResAvailable(presenter.isFrontCamera())
        }
        navFragments.add(frag, animate)
        return frag
    }

    private fun loadUploadDetail(video: IrisVideo) {
        val fragment = UploadDetailFragment().apply {
            irisVideo = video
            // Going back from a detail reloads the dashboard without animation.
            onBackTapped = { loadUploadsDashboard(false) }
        }
        navFragments.add(fragment)
    }

    override fun enableRecordingButton(enabled: Boolean) {
        btnRecording.isEnabled = enabled
    }

    override fun startRecording() {
        startRecordingVideo()
    }

    override fun startedRecording() {
        // Ignored while the activity is paused, so views are not updated for a screen that is not
        // shown.
        if (isInBackground) {
            return
        }
        startAnimatingRecordingIndicator()
        // Clears every fragment in the manager so nothing covers the preview while recording.
        supportFragmentManager.removeAll()
        showHideBanner(false)
        btnRecording.setText(R.string.stop_recording)
        txtSize.visibility = View.VISIBLE
        txtClock.visibility = View.VISIBLE
        // The base is reset to now, so the clock counts from zero for each recording.
        txtClock.base = SystemClock.elapsedRealtime()
        txtClock.start()
    }


    private fun startAnimatingRecordingIndicator() {
        // Recursive blink: 400 ms in, then 400 ms out, so one cycle is 800 ms; the loop checks
        // isRecording after each fade-out and stops once it is false.
        recording_indicator.fadein(400L) {
            recording_indicator.fadeout(400L) {
                if (presenter.isRecording) {
                    startAnimatingRecordingIndicator()
                }
            }
        }
    }

    override fun stoppedRecording() {
        txtClock.stop()
        // Shows the preview container again, in case the fade setting hid it during recording.
        if (presenter.getUseNewRecorder()) {
            viewFinder.visibility = View.VISIBLE
        } else {
            cameraViewWrapper.visibility = View.VISIBLE
        }
    }

    override fun showVideoSize(text: String) {
        txtSize.text = text
    }


    override fun hideSettings(hide: Boolean) {
        // INVISIBLE keeps the button's layout space, so the views around it do not shift.
        btnSettings.visibility = if (hide) View.INVISIBLE else View.VISIBLE
    }

    override fun showTextCentered(show: Boolean, text: String?) {

    }

    private fun startBackgroundThread() {
        // The thread name appears in thread dumps; the handler is bound to this thread's looper.
        mBackgroundThread = HandlerThread("Camera Background")
        mBackgroundThread.start()
        mBackgroundHandler = Handler(mBackgroundThread.looper)
    }

    private fun stopBackgroundThread() {
        // quitSafely lets messages already due finish, and join then waits for the thread to end.
        mBackgroundThread.quitSafely()
        mBackgroundThread.join()
    }

    private fun chooseVideoSize(choices: Array<android.util.Size>): android.util.Size {
        // Prefers an exact 640x480 entry; otherwise it returns the last choice. An empty array
        // throws an index error.
        for (size in choices) {
            if (size.width == 640 && size.height == 480) {
                return size
            }
        }
        return choices[choices.size - 1]
    }

    private fun chooseOptimalSize(choices: Array<android.util.Size>, width: Int, height: Int, aspectRatio: android.util.Size): android.util.Size {
        // Collect the supported resolutions that are at least as big as the preview Surface

        val bigEnough = ArrayList<android.util.Size>()
        val w = aspectRatio.width
        val h = aspectRatio.height
        // The aspect test uses integer division, so nearby sizes pass. With 16:9, 1366*9/16 is
        // 768, so 1366x768 counts as 16:9, as does 1920x1080, when both are at least the requested
        // width and height.
        for (option in choices) {
            if (option.height == option.width * h / w &&
                    option.width >= width && option.height >= height) {
                bigEnough.add(option)
            }
        }

        // Pick the smallest of those, assuming we found any
        return if (bigEnough.size > 0) {
            // Among the sizes that fit, the smallest by area wins; if none fit, the first choice
            // is returned as is.
            Collections.min(bigEnough, CompareSizesByArea())
        } else {
            choices[0]
        }
    }

    /**
     * Orders sizes by pixel area; java.lang.Long.signum turns the difference into -1, 0 or 1.
     */
    class CompareSizesByArea : Comparator<android.util.Size> {

        // We cast here to ensure the multiplications won't overflow
        override fun compare(lhs: android.util.Size, rhs: android.util.Size) =
                java.lang.Long.signum(lhs.width.toLong() * lhs.height - rhs.width.toLong() * rhs.height)

    }

    private fun releaseRecorder() {
        // Besides stopping and clearing the muxer, this re-arms stopRecording by clearing
        // isStopping.
        mRecorder?.stop()
        mRecorder = null
        isStopping = false
    }

    private fun releaseCamera() {
        // Stops any recording and releases the recorder's resources; when restartCamera is set,
        // the recorder's onCameraStoppedStarted callback is the route back to setUpCamera.
        movieRecorder?.let {
            it.stopRecording()
            it.releaseAll()
        }
        // The GL view is paused and removed from its container, but the field keeps it until
        // setUpCameraView replaces it.
        mCameraView?.let { camView ->
            camView.onPause()
            cameraViewWrapper.removeView(camView)
        }
    }

    // MARK: ---- User Permissions

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The presenter is told a request took place before it receives the codes and results.
        presenter.permissionsRequested()
        presenter.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * When the presenter reports default orientation 2, the raw angle is shifted back 90 degrees.
     * Example: 270 becomes 180. Raw values below 90 wrap round to the top of the range; the unknown
     * -1 becomes 269 and therefore reads as landscape right.
     */
    private fun orientationChanged(o: Int) {
        val orientation = if (presenter.getDeviceDefaultOrientation() == 2) {
            (o + 270) % 360
        } else {
            o
        }

        Log.d(TAG, "orientationChanged $orientation")

        // Acts only on a change between landscape right and other angles; repeated readings in the
        // same state return early.
        if (landscape == isLandscapeRight(orientation)) {
            return
        }
        landscape = isLandscapeRight(orientation)
        if (!landscape) {
            // Leaving landscape right schedules the warning after a delay, and its text depends on
            // whether recording is on.
            setOrientationViewVisibleWithDelay()
            orientationView.txtOrientation.text = if (presenter.isRecording) {
                resources.getString(R.string.orientation_warning_recording)
            } else {
                resources.getString(R.string.orientation_warning)
            }
            presenter.isRecording
        } else {
            // Returning to landscape right cancels any pending show and hides the warning at once.
            showOrientationTimer?.cancel()
            showOrientationTimer = null
            orientationView.visibility = View.GONE
        }
    }

    private fun setOrientationViewVisibleWithDelay() {
        // At most one show is pending at a time; later calls do nothing until the task runs or is
        // cancelled.
        if (showOrientationTimer != null) {
            return
        }

        val timer = Timer()
        val delay = TimeUnit.SECONDS.toMillis(1)
        val timerTask = object : TimerTask() {
            override fun run() {
                runOnUiThread {
                    // Inside the lambda this is the TimerTask, so a task that was cancelled or
                    // replaced after it started running shows nothing.
                    if (showOrientationTimer === this) {
                        showOrientationTimer = null
                        orientationView.visibility = View.VISIBLE
                    }
                }
            }
        }

        // Runs once, one second later, on a timer thread, and hops to the UI thread before
        // touching views.
        timer.schedule(timerTask, delay)
        showOrientationTimer = timerTask
    }

    private fun isLandscapeRight(orientation: Int): Boolean {
        // A negative angle, which is the listener's unknown value, counts as landscape right.
        if (orientation < 0) {
            return true
        }
        // Only 240 to 299 returns true. Every other angle returns false, including the gaps
        // between bands, so 230 or 310 counts as not landscape right and shows the warning.
        if (orientation < 330 && orientation >= 30) {
            if (orientation >= 60 && orientation < 120) {
                return false
            } else if (orientation >= 150 && orientation < 210) {
                return false
            } else if (orientation >= 240 && orientation < 300) {
                return true
            }
        }
        return false
    }

    override fun fadeoutRecordingScreen() {
        // Hides both containers, whichever recorder is active.
        cameraViewWrapper.visibility = View.GONE
        viewFinder.visibility = View.GONE
    }

    override fun showSelectUserDialog() {
        val dialog = SelectUserDialog()
        dialog.listener = object : SelectUserDialogListener {
            // Both dialog choices are handed to the presenter; the dialog itself is added as a nav
            // fragment.
            override fun onAdUser() {
                presenter.addUser()
            }

            override fun onUserSelected(user: IrisUser) {
                presenter.authenticateUser(user)
            }
        }
        navFragments.add(dialog)
    }


    // Set video size depending on the selected quality level

    private fun setSize(size: Size) {
        // In anonymised mode this does nothing, neither restarting the camera nor updating the
        // details, because setUpCamera then ignores manual sizes.
        if (presenter.anonymised) {
            return
        }

        // With no recorder, its null file size differs from any size, so the restart flag is still
        // set.
        if (size != movieRecorder?.fileSize) {
            restartCamera = true
            releaseCamera()
        }
        val quality = presenter.getQualitySelected()
        val profile = quality.camProfile()
        // Same details format as in setUpCamera, but built from the given size.
        presenter.setRecordingResDetails("$size-${profile?.videoFrameRate}-${profile?.videoBitRate}-${profile?.audioBitRate}-${profile?.audioSampleRate}")
    }

    override fun reloadCamera() {
        val settingsFragment = getCameraSettingsFragment()
        // Gives an open settings fragment the newly selected user.
        settingsFragment?.user = WeakReference(presenter.userSelected)

        val quality = presenter.getQualitySelected()
        // A manual choice wins; otherwise the size comes from the current quality.
        val resolution = resolutionSelected ?: adjustedSize(quality)
        setSize(resolution)
    }

    private var THRESHOLD = 0

    override fun showStatus(status: StartButtonStatus) {
        when (status) {
            // USER_NO_SELECTED and READY_TO_RECORD set both the text and the background; RECORDING
            // changes only the text and keeps the current background.
            StartButtonStatus.USER_NO_SELECTED -> {
                btnRecording.text = getString(R.string.select_user_tittle)
                btnRecording.background = getDrawable(R.drawable.circle_big_primary_button)
            }
            StartButtonStatus.READY_TO_RECORD -> {
                btnRecording.text = getString(R.string.start_recording)
                btnRecording.background = getDrawable(R.drawable.circle_big_record_button)
            }
            StartButtonStatus.RECORDING -> {
                btnRecording.text = getString(R.string.stop_recording)
            }
        }


    }

    // MARK: ---- start recording video

    private fun startRecordingVideo() {

        // Each recording gets a new file path; the recorder then reports through
        // onRecordingStarted, which passes it to the presenter.
        val url = UrlHelper.generateVideoFilePath(this)
        IrisLogger.logInfo(presenter.irisVideo, " $TAG: startRecording: url: $url")

        movieRecorder?.startRecording(url)

    }

    override fun stopRecording() {
        // A second call before releaseRecorder has run is ignored, so the stop runs once per
        // recording.
        if (isStopping) {
            return
        }
        isStopping = true
        txtClock.stop()
        stopRecordingVideo()
    }

    override fun showHideBanner(show: Boolean, bannerData: BannerData?) {
        // The new fade replaces any running one before it starts.
        currentBannerAnimation?.cancel()
        currentBannerAnimation = if (show) {
            banner.fadein()
        } else {
            banner.fadeout()
        }

        // Without data the click action is cleared and the old text stays; with data the text,
        // close-button visibility and click action all follow it.
        if (bannerData == null) {
            banner.setOnClickListener { }
        } else {
            val btnIcon = findViewById<ImageButton>(R.id.recording_banner_logout)
            btnIcon.visibility = if (bannerData.closeButton) View.VISIBLE else View.GONE
            txtBanner.text = bannerData.text
            banner.setOnClickListener {
                bannerData.action?.invoke()
            }
        }

    }

    override fun showAlert(title: String, desc: String, ok: (() -> (Unit))?) {
        // Skipped while the activity is finishing; posting to the UI thread lets the presenter
        // call this from any thread.
        if (!isFinishing) {
            runOnUiThread { Alerts.showWarningError(this, title, desc, ok) }
        }
    }

    override fun showAlertCancelOption(title: String, desc: String, ok: (() -> (Unit))?) {
        if (!isFinishing) {
            runOnUiThread {
                Alerts.showChooseError(this, title, desc, ok)
            }
        }
    }

    override fun loading(loading: Boolean, text: String?) {
        if (loading) {
            progressBar.visibility = View.VISIBLE
            txtProgressBar.visibility = View.VISIBLE
        } else {
            progressBar.visibility = View.GONE
            txtProgressBar.visibility = View.GONE
        }
        // The text is set even when hiding, so a null text clears it.
        txtProgressBar.text = text
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return super.onKeyDown(keyCode, event)
    }

    override fun onKeyLongPress(keyCode: Int, event: KeyEvent?): Boolean {
        return super.onKeyLongPress(keyCode, event)
    }

    override fun onKeyShortcut(keyCode: Int, event: KeyEvent?): Boolean {
        return super.onKeyShortcut(keyCode, event)
    }

    override fun restoreViews() {
        txtClock.text = ""
        txtClock.visibility = View.INVISIBLE
        txtSize.text = ""
        txtSize.visibility = View.INVISIBLE

        btnRecording.background = getDrawable(R.drawable.circle_big_primary_button)
        btnRecording.visibility = View.VISIBLE

        btnSettings.visibility = View.VISIBLE
    }

    /**
     * The back key never finishes this activity; overlays are closed by taps, swipes and buttons
     * instead.
     */
    override fun onBackPressed() {
        // Nothing
    }

    override fun showAmplitude(amplitude: Float) {
        // Each amplitude value the presenter reports is passed on to the visualizer view.
        audioVisualizer.updateWithAmplitude(amplitude)
    }


    private fun stopRecordingVideo() {
        try {
            // The recorder is stopped before the muxer is released; any exception shows a toast,
            // lets the presenter log out if needed and record the error, releases, and skips the
            // preview-session stop.
            movieRecorder?.stopRecording()
            releaseRecorder()

            mRecorder?.let { recorder: AudioVideoMediaMuxer ->
                recorder.stopRecording()
                releaseRecorder()
            }
        } catch (e: Exception) {
            Toast.makeText(this, e.localizedMessage, Toast.LENGTH_LONG).show()
            presenter.logoutIfNeeded()
            presenter.recordingError()
            releaseRecorder()
            return
        }
        mRecorder = null

        // The preview session is touched only when not in audio-only mode; a CameraAccessException
        // is logged and not rethrown.
        if (!onlyAudio) {
            try {
                mPreviewSession?.stopRepeating()
                mPreviewSession?.abortCaptures()
            } catch (e: CameraAccessException) {
                e.printStackTrace()
                IrisLogger.logError(null, "RecordingActivity CameraAccessException: ", e.localizedMessage)
            }
        }

    }

    fun orientation(rotation: Int): Int {
        // Converts a display rotation constant to degrees; any value other than the first three
        // maps to 270.
        return when (rotation) {
            Surface.ROTATION_0 -> 0
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            else -> 270
        }
    }


    /**
     * Per-model gain defaults, looked up by the exact Build.MODEL string; setDefaultGain only uses
     * them together with gainBTapply.
     */
    private val gainDefaults = hashMapOf("SM-T290" to GainData(4.0f, 60.0f, 0.35f, true))

    /**
     * For each model, the Bluetooth device names for which that model's default gain applies.
     */
    private val gainBTapply = hashMapOf("SM-T290" to arrayListOf("Baseus BA03"))

    // MARK: - Check Media keys

    private val receiver = MediaButtonIntentReceiver()


    /**
     * A nested class, not an inner one, so it holds no reference to the activity.
     */
    class MediaButtonIntentReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Null intents and any action other than a media button are ignored.
            if (intent == null || Intent.ACTION_MEDIA_BUTTON != intent.action) {
                return
            }

            val event = intent.getParcelableExtra<Parcelable>(Intent.EXTRA_KEY_EVENT) as KeyEvent
            // Only key-down events show the toast, so one press gives one toast and not one for
            // each up and down event.
            if (event.action == KeyEvent.ACTION_DOWN) {
                Toast.makeText(context, "BUTTON PRESSED!", Toast.LENGTH_SHORT).show()
            }
            // For an ordered broadcast, this stops receivers of lower priority from getting the
            // event.
            abortBroadcast()
        }
    }


}
