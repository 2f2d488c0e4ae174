package com.draronor.discoverykit.managers

import android.app.Activity
import android.content.Intent
import android.net.SSLCertificateSocketFactory
import android.os.Looper
import android.os.UserHandle
import android.os.storage.StorageManager
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import appliancestub.ApplianceStandIn
import com.draronor.discoverykit.R
import com.draronor.discoverykit.TestDevice
import com.draronor.discoverykit.services.LantarexSessionScrapperService
import com.draronor.discoverykit.usecases.cameraSettings.domain.model.Action
import com.draronor.discoverykit.usecases.cameraSettings.presentation.view.CameraSettingsFragment
import com.draronor.discoverykit.usecases.cameraSettings.presentation.view.GenericPromptDialog
import com.draronor.discoverykit.usecases.recording.presentation.view.activity.RecordingActivity
import com.lantarex.android.sdk.LantarexSessionDelegate
import com.lantarex.android.sdk.session.LantarexSessionImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.StorageVolumeBuilder
import java.io.File
import java.net.Socket
import java.nio.file.Paths
import java.util.concurrent.LinkedBlockingQueue
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext

/** The support menu's jobs: from the settings menu's Remote support, a session with the appliance stand-in over TLS, which plays the support side. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SupportSessionStartTest.PlatformTlsSockets::class])
@ConscryptMode(ConscryptMode.Mode.OFF)
class SupportSessionStartTest {

    /** Robolectric's SSLCertificateSocketFactory casts to the platform's native TLS socket; here the JVM's validating one. */
    @Implements(SSLCertificateSocketFactory::class)
    class PlatformTlsSockets {
        @Implementation
        fun createSocket(): Socket = SSLContext.getDefault().socketFactory.createSocket()
    }

    private val app = RuntimeEnvironment.getApplication()
    private val appliance = ApplianceStandIn(0, Paths.get("stubs/s3/s3-stand-in.p12"))
    private val saved = listOf("lantarex.host", "lantarex.port").associateWith { System.getProperty(it) }
    private val verifier = HttpsURLConnection.getDefaultHostnameVerifier()
    private val manager = IrisLantarexManager.instance
    private lateinit var screen: ActivityController<RecordingActivity>

    @Before
    fun openTheRecordingScreen() {
        // Android's default hostname verifier (the JVM's own accepts nothing; its HTTPS client checks names itself).
        HttpsURLConnection.setDefaultHostnameVerifier(okhttp3.internal.tls.OkHostnameVerifier.INSTANCE)
        System.setProperty("lantarex.host", "127.0.0.1")
        System.setProperty("lantarex.port", appliance.port().toString())
        TestDevice.backCamera()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef") // a device's id
        screen = Robolectric.buildActivity(RecordingActivity::class.java).setup()
    }

    @After
    fun close() {
        if (manager.status.value != LantarexStatus.DISCONNECTED) manager.stopSession(screen.get())
        manager.lantarexSession = null // the next test's appliance has another port
        HttpsURLConnection.setDefaultHostnameVerifier(verifier)
        saved.forEach { (key, value) -> if (value == null) System.clearProperty(key) else System.setProperty(key, value) }
        screen.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
        appliance.stop()
    }

    /** Settings menu, Remote support, as a user picks it; then runs the app until the session's status is [until]. */
    private fun remoteSupport(until: LantarexStatus = LantarexStatus.CONNECTED) {
        screen.get().findViewById<ImageButton>(R.id.btn_camera_settings).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val menu = screen.get().supportFragmentManager.fragments.filterIsInstance<CameraSettingsFragment>().single()
        val list = menu.requireView().findViewById<ListView>(R.id.camera_settings_list_view)
        list.performItemClick(null, (0 until list.count).first { list.getItemAtPosition(it) is Action.RemoteSupport }, 0)
        waitFor { manager.status.value == until }
    }

    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** The device's next answer to the appliance, while the app runs. */
    private fun answer(): String {
        var answer: String? = null
        waitFor { appliance.answer(0).also { answer = it } != null }
        return answer!!
    }

    @Test
    fun anIssueCodeStartsASupportSessionThatEnds() {
        remoteSupport()
        assertTrue(manager.lantarexSession!!.isSessionConnected)
        assertNotNull(manager.lantarexFloatingView!!.parent)

        // Screen capture is asked for; the mediaProjection service starts only once the user agreed (Android 14).
        val consent = shadowOf(screen.get()).nextStartedActivityForResult
        assertNull(shadowOf(app).nextStartedService)
        shadowOf(screen.get()).receiveResult(consent.intent, Activity.RESULT_OK, Intent())
        assertEquals(LantarexSessionScrapperService::class.java.name, shadowOf(app).nextStartedService.component!!.className)

        manager.stopSession(screen.get())
        assertFalse(manager.lantarexSession!!.isSessionConnected)
    }

    @Test
    fun aRepsPromptShowsAndTheChosenButtonReachesTheAppliance() {
        remoteSupport()
        appliance.prompt("Allow the rep to see your screen?", 30, "Yes", "No")
        waitFor { ShadowDialog.getLatestDialog() is GenericPromptDialog }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Allow the rep to see your screen?", dialog.findViewById<TextView>(R.id.prompt_message).text.toString())
        val buttons = dialog.findViewById<LinearLayout>(R.id.prompt_button_list)
        (0 until buttons.childCount).map { buttons.getChildAt(it) as Button }.single { it.text == "No" }.performClick()
        assertEquals("button 2", answer())
    }

    @Test
    fun aChatMessageReachesTheSessionDelegate() {
        remoteSupport()
        val chats = LinkedBlockingQueue<String>()
        val delegate = LantarexSessionImpl::class.java.getDeclaredField("delegate").apply { isAccessible = true }
        delegate.set(manager.lantarexSession, object : LantarexSessionDelegate by manager {
            override fun didReceiveChatMessage(message: String?) {
                chats.add(message)
                manager.didReceiveChatMessage(message)
            }
        })
        try {
            appliance.chat("Hello from support")
            waitFor { chats.isNotEmpty() }
            assertEquals("Hello from support", chats.poll())
        } finally {
            delegate.set(manager.lantarexSession, manager)
        }
    }

    @Test
    fun aListingOfTheRootGivesTheDevicesVolumesAndAMissingPathItsError() {
        // A storage volume, which the test host lacks.
        shadowOf(app.getSystemService(StorageManager::class.java)).addStorageVolume(
            StorageVolumeBuilder("test", File("/storage/test"), "Test storage", UserHandle.getUserHandleForUid(0), "mounted").build())
        remoteSupport()
        appliance.listDirectory("/")
        assertEquals("entries: Test storage", answer())
        appliance.listDirectory("/Nowhere/notes.txt")
        assertEquals("error 2", answer()) // ENOENT
    }

    @Test
    fun theDeviceSendsScreenUpdatesWhenAsked() {
        remoteSupport()
        appliance.screenUpdates()
        val content = screen.get().findViewById<View>(android.R.id.content)
        assertEquals("size ${content.width}x${content.height}", answer())
        assertEquals("update", answer())
        while (answer() != "flush") continue
    }

    @Test
    fun theAppliancesQuitEndsTheSessionAndRemovesTheBadge() {
        remoteSupport()
        appliance.quit()
        waitFor { manager.status.value == LantarexStatus.DISCONNECTED }
        assertNull(manager.lantarexFloatingView)
        assertFalse(manager.lantarexSession!!.isSessionConnected)
    }

    @Test
    fun withTheApplianceStoppedTheStartFallsBackToDisconnected() {
        appliance.stop()
        remoteSupport(until = LantarexStatus.DISCONNECTED)
        assertNull(manager.lantarexFloatingView)
        assertFalse(screen.get().isFinishing)
    }
}
