package com.draronor.discoverykit.managers

import android.net.SSLCertificateSocketFactory
import android.os.Looper
import android.provider.Settings
import appliancestub.ApplianceStandIn
import com.draronor.discoverykit.TestDevice
import com.draronor.discoverykit.usecases.recording.presentation.view.activity.RecordingActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.net.Socket
import java.nio.file.Paths
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext

/** The support menu's job: a session started from the app's issue code, against the appliance stand-in over TLS. */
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

    @Test
    fun anIssueCodeStartsASupportSessionThatEnds() {
        val appliance = ApplianceStandIn(0, Paths.get("stubs/s3/s3-stand-in.p12"))
        val saved = listOf("lantarex.host", "lantarex.port").associateWith { System.getProperty(it) }
        // Android's default hostname verifier (the JVM's own accepts nothing; its HTTPS client checks names itself).
        val verifier = HttpsURLConnection.getDefaultHostnameVerifier()
        HttpsURLConnection.setDefaultHostnameVerifier(okhttp3.internal.tls.OkHostnameVerifier.INSTANCE)
        System.setProperty("lantarex.host", "127.0.0.1")
        System.setProperty("lantarex.port", appliance.port().toString())
        TestDevice.backCamera()
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef") // a device's id
        val screen = Robolectric.buildActivity(RecordingActivity::class.java).setup()
        val manager = IrisLantarexManager.instance
        try {
            manager.startLantarexSession(screen.get()) // as the settings menu's "remote support" does
            val deadline = System.currentTimeMillis() + 15_000
            while (manager.status.value != LantarexStatus.CONNECTED) {
                assertTrue("session not connected", System.currentTimeMillis() < deadline)
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            assertTrue(manager.lantarexSession!!.isSessionConnected)

            manager.stopSession(screen.get())
            assertFalse(manager.lantarexSession!!.isSessionConnected)
        } finally {
            HttpsURLConnection.setDefaultHostnameVerifier(verifier)
            saved.forEach { (key, value) -> if (value == null) System.clearProperty(key) else System.setProperty(key, value) }
            screen.pause().stop().destroy()
            shadowOf(Looper.getMainLooper()).idle()
            appliance.stop()
        }
    }
}
