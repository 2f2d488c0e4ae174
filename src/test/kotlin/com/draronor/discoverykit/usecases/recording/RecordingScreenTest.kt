package com.draronor.discoverykit.usecases.recording

import android.os.Looper
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import com.draronor.discoverykit.R
import com.draronor.discoverykit.TestDevice
import com.draronor.discoverykit.usecases.cameraSettings.presentation.view.CameraSettingsFragment
import com.draronor.discoverykit.usecases.recording.presentation.view.activity.RecordingActivity
import com.draronor.discoverykit.usecases.splash.SplashScreenActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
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
}
