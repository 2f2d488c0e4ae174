package com.draronor.discoverykit.usecases.recording

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.ImageButton
import com.draronor.discoverykit.R
import com.draronor.discoverykit.TestDevice
import com.draronor.discoverykit.usecases.cameraSettings.presentation.view.CameraSettingsFragment
import com.draronor.discoverykit.usecases.recording.presentation.view.activity.RecordingActivity
import com.draronor.discoverykit.usecases.splash.SplashScreenActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RecordingScreenTest {

    @Before
    fun backCamera() = TestDevice.backCamera()

    /** Screens left running would keep observing the app's singletons in later tests. */
    private val started = mutableListOf<ActivityController<*>>()

    private fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T =
            Robolectric.buildActivity(type, intent).also { started += it }.setup().get()

    @After
    fun closeScreens() = started.forEach { it.pause().stop().destroy() }

    @Test
    fun theSplashOpensTheRecordingScreen() {
        val splash = start(SplashScreenActivity::class.java)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

        val next = shadowOf(splash).nextStartedActivity
        assertEquals(RecordingActivity::class.java.name, next.component?.className)
        val recording = start(RecordingActivity::class.java, next)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(recording.findViewById<android.view.View>(R.id.btn_start_recording).isShown)
    }

    @Test
    fun theSettingsButtonOpensTheSettingsMenu() {
        val recording = start(RecordingActivity::class.java)
        shadowOf(Looper.getMainLooper()).idle()

        recording.findViewById<ImageButton>(R.id.btn_camera_settings).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val menu = recording.supportFragmentManager.fragments.filterIsInstance<CameraSettingsFragment>().single()
        assertTrue(menu.isResumed)
        assertEquals(menu, recording.navFragments.currentFragment)
    }
}
