package com.draronor.discoverykit.usecases.recording

import android.Manifest
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.location.LocationManager
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.draronor.android_sdk.TestBackend
import com.draronor.android_sdk.data.region.IrisRegionEurope
import com.draronor.android_sdk.data.region.IrisRegionManager
import com.draronor.android_sdk.data.region.IrisRegionUSA
import com.draronor.discoverykit.R
import com.draronor.discoverykit.TestDevice
import com.draronor.discoverykit.data.login.LoginManager
import com.draronor.discoverykit.managers.PersonalDeviceManager
import com.draronor.discoverykit.usecases.cameraSettings.presentation.view.CameraSettingsFragment
import com.draronor.discoverykit.usecases.recording.presentation.view.activity.RecordingActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The signed-in user, as the recording screen shows it: personal device, sign-in links, first sign-in, avatars, first run. */
@RunWith(RobolectricTestRunner::class)
class SignedInUserTest {
    private val app = RuntimeEnvironment.getApplication()
    private val started = ArrayList<ActivityController<RecordingActivity>>()

    @Before
    fun setUp() {
        TestBackend.start()
        TestDevice.backCamera()
    }

    /** Closed, so the screens stop observing the app's singletons; the region is one per process. */
    @After
    fun close() {
        closeScreens()
        IrisRegionManager.getInstance(app).setRegion(IrisRegionEurope())
        idle()
    }

    private fun closeScreens() {
        started.reversed().forEach { it.pause().stop().destroy() }
        started.clear()
        idle()
    }

    private fun open(intent: Intent? = null): RecordingActivity =
        Robolectric.buildActivity(RecordingActivity::class.java, intent).also { started.add(it) }.setup().get().also { idle() }

    /** One frame on: with the Choreographer paused, its frames let the main thread's messages pass. */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay())

    /** The app answers from its own threads (network, database): the main thread runs until the screen shows it. */
    private fun waitUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "the screen did not change" }
            Thread.sleep(20)
            idle()
        }
    }

    private fun RecordingActivity.button() = findViewById<Button>(R.id.btn_start_recording)
    private fun RecordingActivity.readyToRecord() = presenter.userSelected != null && button().text == getString(R.string.start_recording)
    private fun RecordingActivity.top() = navFragments.currentFragment!!.requireView()

    private fun RecordingActivity.menu(entry: Int) {
        findViewById<View>(R.id.btn_camera_settings).performClick()
        idle()
        val menu = supportFragmentManager.fragments.filterIsInstance<CameraSettingsFragment>().single()
        val list = menu.requireView().findViewById<ListView>(R.id.camera_settings_list_view)
        list.performItemClick(null, (0 until list.count).first { menu.adapter.getItem(it).tittle == getString(entry) }, 0)
        idle()
    }

    private fun RecordingActivity.logIn(username: String, password: String) {
        top().findViewById<EditText>(R.id.dialog_login_username).setText(username)
        top().findViewById<EditText>(R.id.dialog_login_password).setText(password)
        top().findViewById<View>(R.id.dialog_login_accept).performClick()
    }

    private fun RecordingActivity.signInPersonal() {
        menu(R.string.camera_settings_menu_personal_shared)
        top().findViewById<View>(R.id.personal_btn_personal_device).performClick()
        idle()
        logIn("demo-user", "PASSWORD_PLACEHOLDER")
        waitUntil { readyToRecord() }
    }

    @Test
    fun aPersonalDeviceKeepsItsUserAcrossStartsUntilSharedIsChosen() {
        val recording = open()
        assertEquals(recording.getString(R.string.select_user_tittle), recording.button().text)
        recording.signInPersonal()
        assertEquals("demo-user", recording.presenter.userSelected?.username)
        assertEquals("Personal device: demo-user", recording.findViewById<TextView>(R.id.recording_banner_txt).text.toString())

        closeScreens()
        val again = open()
        waitUntil { again.readyToRecord() }
        assertEquals("demo-user", again.presenter.userSelected?.username)
        assertEquals("Personal device: demo-user", again.findViewById<TextView>(R.id.recording_banner_txt).text.toString())

        again.menu(R.string.camera_settings_menu_personal_shared)
        again.top().findViewById<View>(R.id.personal_btn_shared_device).performClick()
        waitUntil { again.button().text == again.getString(R.string.select_user_tittle) }
        assertNull(again.presenter.userSelected)
    }

    @Test
    fun aRegionChosenInRegionSettingsClearsThePersonalUser() {
        val recording = open()
        recording.signInPersonal()
        recording.navFragments.removeAll()
        recording.menu(R.string.camera_settings_menu_region)
        recording.top().findViewById<ListView>(R.id.region_settings_list_view).performItemClick(null, 1, 0)

        waitUntil { recording.button().text == recording.getString(R.string.select_user_tittle) }
        assertNull(recording.presenter.userSelected)
        assertTrue(IrisRegionManager.getInstance(app).currentRegion is IrisRegionUSA)
    }

    @Test
    fun aSignInLinkSelectsItsUserAndAWrongOneShowsAReadableMessage() {
        val link = { password: String -> Intent(Intent.ACTION_VIEW, Uri.parse("discoverykit://authenticate/demo-user/$password")) }
        val recording = open(link("PASSWORD_PLACEHOLDER"))
        waitUntil { recording.readyToRecord() }
        assertEquals("demo-user", recording.presenter.userSelected?.username)
        assertEquals(recording.getString(R.string.recording_banner_user_authenticated) + " demo-user",
            recording.findViewById<TextView>(R.id.recording_banner_txt).text.toString())

        started.last().newIntent(link("wrong"))
        waitUntil { recording.navFragments.currentFragment != null && recording.top().findViewById<TextView>(R.id.dialog_login_text_error).isShown }
        assertEquals(recording.getString(R.string.iris_error_invalid_login),
            recording.top().findViewById<TextView>(R.id.dialog_login_text_error).text.toString())
    }

    @Test
    fun aNewUserWhoseSettingsRequireLessonCodesIsAskedForOneOnTheFirstRecording() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        PersonalDeviceManager(app).firstRunDone()
        val recording = open()
        recording.button().performClick()
        idle()
        recording.top().findViewById<View>(R.id.select_user_dialog_btn_add).performClick()
        idle()
        recording.logIn("tutor", "first-day")
        waitUntil { recording.readyToRecord() }

        ShadowChoreographer.setPaused(true) // the recording indicator's endless animation would move the clock on
        recording.button().performClick()
        waitUntil { recording.presenter.irisVideo != null }
        recording.button().performClick()
        waitUntil { recording.navFragments.currentFragment != null && recording.top().findViewById<TextView>(R.id.custom_tittle_edit).text.isNotEmpty() }
        assertTrue(recording.top().findViewById<View>(R.id.custom_title_lesson_code).isShown)
        recording.top().findViewById<View>(R.id.custom_tittle_btn_next).performClick()
        idle()
        assertEquals(recording.getString(R.string.customize_error_missing_lesson_code),
            recording.top().findViewById<TextView>(R.id.custom_title_error_message).text.toString())

        // Cancel deletes the recording; the user stays selected and the button reads so.
        recording.top().findViewById<View>(R.id.custom_tittle_btn_cancel).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_choose_accept).performClick()
        waitUntil { recording.navFragments.currentFragment == null }
        assertEquals(recording.getString(R.string.start_recording), recording.button().text)
    }

    @Test
    fun aUserWithAnAvatarShowsItInTheUserList() {
        runBlocking(Dispatchers.IO) { LoginManager(app).login2("demo-user", "PASSWORD_PLACEHOLDER") }
        waitUntil { File(app.getExternalFilesDir(Environment.DIRECTORY_DCIM), "avatar_1.jpg").exists() }
        val recording = open()
        recording.button().performClick()
        idle()
        val rows = recording.top().findViewById<RecyclerView>(R.id.dialog_select_user_recycler)
        waitUntil {
            (0 until rows.childCount).map { rows.getChildAt(it) }.any {
                it.findViewById<TextView>(R.id.select_user_spinner_item_text).text == "demo-user" &&
                    it.findViewById<ImageView>(R.id.select_user_dialog_image).drawable is BitmapDrawable
            }
        }
    }

    @Test
    fun aFirstRunTakesTheRegionFromTheLocationOnceThePermissionIsGranted() {
        val locations = app.getSystemService(LocationManager::class.java)
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            android.location.Location(LocationManager.GPS_PROVIDER).apply { latitude = 40.7; longitude = -74.0; time = 1 })
        val recording = open()
        assertTrue(IrisRegionManager.getInstance(app).currentRegion is IrisRegionEurope)

        val asked = shadowOf(recording).lastRequestedPermission
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        recording.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        idle()
        assertTrue(IrisRegionManager.getInstance(app).currentRegion is IrisRegionUSA)
    }
}
