package com.lantarex.android.scccommon

import android.content.Context
import com.lantarex.android.common.android.touch.TouchFactory
import com.lantarex.android.common.appliance.SecureConnector
import com.lantarex.android.scccommon.item.ValueItem
import com.lantarex.android.scccommon.sysinfo.SysInfoProvider
import com.lantarex.android.sdk.session.SessionBase
import com.lantarex.android.sortedmap.Preferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.DataInputStream
import java.io.DataOutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import kotlin.concurrent.thread

/** A support session against an appliance played by the test on a local socket (no TLS). */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SupportSessionTest {

    private class Session(context: Context, port: Int) :
        SessionBase(TouchFactory(context), context, ValueItem("127.0.0.1", port, "examplesite", "gs-key-1")) {
        override fun openSocket(host: String, port: Int, label: String, attributes: String) {
            val socket = Socket(host, port)
            connection = SecureConnector.Tunnel().apply {
                this.socket = socket
                input = DataInputStream(socket.getInputStream())
                output = DataOutputStream(socket.getOutputStream())
            }
        }
        override fun createSysInfoProvider(): SysInfoProvider? = null
        override fun createSpecialActionProvider() = SpecialActionProvider { emptyList() }
    }

    private val app = RuntimeEnvironment.getApplication()
    private val server = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
    private lateinit var session: Session

    /** Accepts the session, answers its handshake with [reply] and hangs up. */
    private fun startSession(reply: String) {
        Preferences.init(app)
        thread(isDaemon = true) {
            server.accept().use { s ->
                val input = DataInputStream(s.getInputStream())
                s.getOutputStream().write("2\n".toByteArray())
                repeat(5) { input.readLine() }
                s.getOutputStream().write(reply.toByteArray())
            }
        }
        session = Session(app, server.localPort)
    }

    @After
    fun end() {
        session.disconnect()
        server.close()
    }

    @Test
    fun rejectedSessionKeyEndsTheSession() {
        startSession(reply = "1 unknown key\n")
        assertEquals("Invalid session key.", session.getAuthResult().message)
        assertFalse(session.isConnected)
    }

    @Test
    fun anApplianceHangingUpInTheHandshakeFailsTheSession() {
        startSession(reply = "")
        assertEquals("Invalid session key.", session.getAuthResult().message)
        assertFalse(session.isConnected)
    }
}
