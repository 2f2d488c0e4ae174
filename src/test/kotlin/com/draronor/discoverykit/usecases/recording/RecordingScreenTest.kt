package com.draronor.discoverykit.usecases.recording

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.util.Size
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.draronor.android_sdk.TestBackend
import com.draronor.discoverykit.R
import com.draronor.discoverykit.Screens.enterCode
import com.draronor.discoverykit.Screens.idleUntil
import com.draronor.discoverykit.Screens.texts
import com.draronor.discoverykit.TestDevice
import com.draronor.discoverykit.managers.PersonalDeviceManager
import com.draronor.discoverykit.model.UploadStatus
import com.draronor.discoverykit.usecases.cameraSettings.domain.model.Action
import com.draronor.discoverykit.usecases.cameraSettings.presentation.view.CameraSettingsFragment
import com.draronor.discoverykit.usecases.recordingSettings.presentation.view.RecordingSettingsFragment
import com.draronor.discoverykit.usecases.recordingSettings.presentation.view.ResolutionsFragment
import com.draronor.discoverykit.usecases.customizeTitle.presentation.view.CustomizeTittleFragment
import com.draronor.discoverykit.usecases.recording.presentation.view.activity.RecordingActivity
import com.draronor.discoverykit.usecases.splash.SplashScreenActivity
import com.draronor.discoverykit.utils.IrisQueue
import org.jboss.aerogear.security.otp.Totp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RecordingScreenTest {

    private val started = ArrayList<ActivityController<*>>()

    private fun <T : android.app.Activity> open(type: Class<T>, intent: android.content.Intent? = null): T =
        Robolectric.buildActivity(type, intent).also { started.add(it) }.setup().get()

    /** Closed, so the screens stop observing the app's singletons before the next test. */
    @After
    fun close() {
        started.reversed().forEach { it.pause().stop().destroy() }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Before
    fun backCamera() = TestDevice.backCamera()

    @Test
    fun theSplashOpensTheRecordingScreen() {
        val splash = open(SplashScreenActivity::class.java)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

        val next = shadowOf(splash).nextStartedActivity
        assertEquals(RecordingActivity::class.java.name, next.component?.className)
        assertTrue(splash.isFinishing) // Back from the recording screen leaves the app
        val recording = open(RecordingActivity::class.java, next)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(recording.findViewById<android.view.View>(R.id.btn_start_recording).isShown)
    }

    @Test
    fun theSettingsButtonOpensTheSettingsMenu() {
        val recording = open(RecordingActivity::class.java)
        shadowOf(Looper.getMainLooper()).idle()

        recording.findViewById<ImageButton>(R.id.btn_camera_settings).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val menu = recording.supportFragmentManager.fragments.filterIsInstance<CameraSettingsFragment>().single()
        assertTrue(menu.isResumed)
        assertEquals(menu, recording.navFragments.currentFragment)

        // The toolbar's back icon closes it again.
        val toolbar = menu.requireView().findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }
            .first { it is ImageButton && it.drawable === toolbar.navigationIcon }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(recording.supportFragmentManager.fragments.none { it is CameraSettingsFragment })
        assertEquals(null, recording.navFragments.currentFragment)
    }

    @Test
    fun theQualityListIsMadeAgainWhenTheScreenIs() {
        val recording = open(RecordingActivity::class.java)
        shadowOf(Looper.getMainLooper()).idle()
        recording.findViewById<ImageButton>(R.id.btn_recording_settings).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The test device has no camera2 sizes to offer, so the camera's list is handed in.
        recording.supportFragmentManager.fragments.filterIsInstance<RecordingSettingsFragment>().single().resList = listOf(Size(1280, 720))
        recording.findViewById<android.view.View>(R.id.recording_settings_quality_item).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(recording.supportFragmentManager.fragments.any { it is ResolutionsFragment })

        val again = started.last().recreate().get() // as on a configuration change
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue((again as RecordingActivity).supportFragmentManager.fragments.any { it is ResolutionsFragment })
    }

    /** Start without a user: the user list, then its add button, then the login screen. */
    private fun signIn(recording: RecordingActivity, username: String, password: String) {
        val start = recording.findViewById<Button>(R.id.btn_start_recording)
        start.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        recording.findViewById<Button>(R.id.select_user_dialog_btn_add).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        recording.findViewById<EditText>(R.id.dialog_login_username).setText(username)
        recording.findViewById<EditText>(R.id.dialog_login_password).setText(password)
        recording.findViewById<Button>(R.id.dialog_login_accept).performClick()
        assertTrue(idleUntil { start.text == recording.getString(R.string.start_recording) })
    }

    @Test
    fun aRecordingRunsUntilStopAndTheNamingScreenShowsItsDurationAndSize() {
        TestBackend.start()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        PersonalDeviceManager(app).firstRunDone()
        val recording = open(RecordingActivity::class.java)
        signIn(recording, "demo-user", "PASSWORD_PLACEHOLDER")

        // The recording indicator fades in and out while recording; paused, it moves no clock.
        ShadowChoreographer.setPaused(true)
        val start = recording.findViewById<Button>(R.id.btn_start_recording)
        start.performClick()
        assertTrue(idleUntil { recording.presenter.irisVideo != null })
        idleUntil(20) { false } // records for 20 s
        assertTrue(recording.presenter.isRecording)
        start.performClick()

        assertTrue(idleUntil { recording.supportFragmentManager.fragments.any { it is CustomizeTittleFragment } })
        val naming = recording.supportFragmentManager.fragments.filterIsInstance<CustomizeTittleFragment>().single()
        assertTrue(idleUntil { naming.requireView().findViewById<TextView>(R.id.custom_title_size).text.isNotEmpty() })
        assertTrue(naming.requireView().findViewById<TextView>(R.id.custom_title_duration).text.matches(Regex("0:00:(19|2[0-2])")))
        assertTrue(naming.requireView().findViewById<TextView>(R.id.custom_title_size).text.endsWith(" MB"))
    }

    private fun openMenuItem(recording: RecordingActivity, title: String) {
        recording.findViewById<ImageButton>(R.id.btn_camera_settings).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val menu = recording.findViewById<ListView>(R.id.camera_settings_list_view)
        menu.performItemClick(null, (0 until menu.count).first { (menu.getItemAtPosition(it) as Action).tittle == title }, 0)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun manualUploadTakesTheAdminCodeThenAPickedVideoAndALoginAndUploadsIt() {
        TestBackend.start()
        val recording = open(RecordingActivity::class.java)
        openMenuItem(recording, "Manual Upload")
        enterCode("000000")
        assertEquals(recording.getString(R.string.otp_invalid), ShadowToast.getTextOfLatestToast())
        val started = { generateSequence { shadowOf(recording).nextStartedActivityForResult }.toList() }
        assertTrue(started().none { it.intent.action == Intent.ACTION_CHOOSER })

        openMenuItem(recording, "Manual Upload")
        enterCode(Totp(System.getProperty("iris.admin.secret")).now())
        val picker = started().single { it.intent.action == Intent.ACTION_CHOOSER }
        val picked = File(recording.cacheDir, "picked.mp4").apply { writeBytes(ByteArray(4096) { it.toByte() }) }
        shadowOf(recording).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        shadowOf(Looper.getMainLooper()).idle()

        // The queue uploads on Wi-Fi only (the device's network is mobile until then).
        val network = IrisQueue.getInstance().context.getSystemService(ConnectivityManager::class.java)
        val mobile = network.getNetworkCapabilities(network.activeNetwork)
        shadowOf(network).setNetworkCapabilities(network.activeNetwork, ShadowNetworkCapabilities.newInstance()
            .also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) })
        val objects = { File("target/s3").walk().filter { it.isFile }.toSet() } // the S3 stand-in's
        val before = objects()
        try {
            recording.findViewById<EditText>(R.id.dialog_login_username).setText("demo-user")
            recording.findViewById<EditText>(R.id.dialog_login_password).setText("PASSWORD_PLACEHOLDER")
            recording.findViewById<Button>(R.id.dialog_login_accept).performClick()
            val manual = { IrisQueue.getInstance().getAllVideos().firstOrNull { it.reflection?.tittle == "Manual upload" } }
            assertTrue(idleUntil(30) { manual()?.uploadStatus == UploadStatus.completed })
            val uploaded = manual()!!.awsDetails!!
            assertTrue(objects().any { it !in before && it.endsWith("${uploaded.bucket}/${uploaded.uploadKey}") })
        } finally {
            shadowOf(network).setNetworkCapabilities(network.activeNetwork, mobile)
        }
    }

    @Test
    fun aboutShowsTheVersionTheAppIsBuiltAs() {
        val recording = open(RecordingActivity::class.java)
        openMenuItem(recording, recording.getString(R.string.about_title))
        val build = recording.packageManager.getPackageInfo(recording.packageName, 0)
        assertEquals("2.1.12 (86)", "${build.versionName} (${build.longVersionCode})")
        assertTrue(build.versionName in texts(recording.findViewById(R.id.about_recycler)))
    }
}
