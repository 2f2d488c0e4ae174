package com.lantarex.android.scccommon

import android.content.Context
import com.lantarex.android.common.android.screensharing.capture.ActivityCapturer
import com.lantarex.android.common.android.touch.TouchFactory
import com.lantarex.android.common.appliance.SecureConnector
import com.lantarex.android.protocol.Message2
import com.lantarex.android.protocol.ProtocolConstants.MessageType
import com.lantarex.android.scccommon.item.ValueItem
import com.lantarex.android.scccommon.sysinfo.SysInfoProvider
import com.lantarex.android.sdk.session.SessionBase
import com.lantarex.android.signal.Dispatcher
import com.lantarex.android.signal.FiveArgSlot
import com.lantarex.android.signal.Owner
import com.lantarex.android.sortedmap.Preferences
import com.lantarex.android.wire.WireInputStream
import com.lantarex.android.wire.WireOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
import java.util.Collections
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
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

    @Test
    fun handshakeThenTheRepsPromptIsAnswered() {
        val app = RuntimeEnvironment.getApplication()
        Preferences.init(app)
        val server = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
        val handshake = Collections.synchronizedList(mutableListOf<String>())
        val answers = LinkedBlockingQueue<Int>()
        thread {
            server.accept().use { s ->
                val input = DataInputStream(s.getInputStream())
                val out = s.getOutputStream()
                out.write("2\n".toByteArray())
                repeat(5) { handshake.add(input.readLine()) }
                out.write("0 welcome\nreconnect-token\n".toByteArray())
                val prompt = WireOutputStream().apply {
                    writeString("Allow the rep to see your screen?"); writeVarint(30); writeRawByte(2)
                    writeString("Yes;"); writeString("No;")
                }
                out.write(Message2(MessageType.thinControlShowPrompt, 7, prompt.toByteArray(), null).encode())
                while (true) { // frames from the device: header length, type, payload length, [id, mode], payload
                    val header = ByteArray(input.readUnsignedByte()).also { input.readFully(it) }
                    val h = WireInputStream(header)
                    val type = h.readVarint()
                    val payload = ByteArray(h.readVarint())
                    val id = if (type == MessageType.thinResponse.code) h.readVarint() else -1
                    input.readFully(payload)
                    if (id == 7) { answers.add(WireInputStream(payload).readVarint()); break }
                }
            }
        }

        val session = Session(app, server.localPort)
        assertTrue(session.getAuthResult().flag)
        session.updateScreenCapture(ActivityCapturer()) // as LantarexSessionImpl does once authenticated
        assertEquals(5, handshake.size)
        assertEquals(listOf("2", "", "0", "gs-key-1"), listOf(handshake[0], handshake[1], handshake[3], handshake[4]))

        session.serviceHandlers.showPromptEvent.connect(Owner(), object : FiveArgSlot<String, Int, Int, List<String>, Int>() {
            override fun call(text: String, timeout: Int, count: Int, buttons: List<String>, id: Int) {
                assertEquals(listOf("Yes", "No"), buttons)
                session.serviceHandlers.sendInt(id, 2)
            }
        }, Dispatcher.getDirect())

        assertEquals(2, answers.poll(10, TimeUnit.SECONDS))
        session.disconnect()
        server.close()
    }
}
