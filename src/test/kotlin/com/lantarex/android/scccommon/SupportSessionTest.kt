package com.lantarex.android.scccommon

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Looper
import android.view.View
import com.lantarex.android.common.android.screensharing.capture.ActivityCapturer
import com.lantarex.android.common.android.touch.TouchFactory
import com.lantarex.android.common.appliance.SecureConnector
import com.lantarex.android.protocol.Message2
import com.lantarex.android.protocol.ProtocolConstants.EnvironmentKey
import com.lantarex.android.protocol.ProtocolConstants.MessageType
import com.lantarex.android.scccommon.item.ValueItem
import com.lantarex.android.scccommon.sysinfo.SysInfoProvider
import com.lantarex.android.sdk.session.SessionBase
import com.lantarex.android.signal.Dispatcher
import com.lantarex.android.signal.FiveArgSlot
import com.lantarex.android.signal.Owner
import com.lantarex.android.sortedmap.EmptyBytes
import com.lantarex.android.sortedmap.Preferences
import com.lantarex.android.wire.WireInputStream
import com.lantarex.android.wire.WireOutputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.CountDownLatch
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

    private val app = RuntimeEnvironment.getApplication()
    private val server = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
    private val handshake = LinkedBlockingQueue<String>()
    /** Frames the device sent after the handshake, as (type, response id, payload). */
    private val frames = LinkedBlockingQueue<Triple<Int, Int, ByteArray>>()
    private lateinit var session: Session

    /** Accepts the session, answers the handshake with [reply], then runs [script] with the socket's output. */
    private fun startSession(reply: String = "0 welcome\nreconnect-token\n", script: (OutputStream) -> Unit) {
        Preferences.init(app)
        thread(isDaemon = true) {
            val s = server.accept()
            val input = DataInputStream(s.getInputStream())
            val out = s.getOutputStream()
            out.write("2\n".toByteArray())
            repeat(5) { handshake.add(input.readLine()) }
            out.write(reply.toByteArray())
            thread(isDaemon = true) { script(out) }
            while (true) { // header length, header (type, payload length[, id, mode]), payload
                val length = input.read().takeIf { it >= 0 } ?: break // the session ended
                val h = WireInputStream(ByteArray(length).also { input.readFully(it) })
                val type = h.readVarint()
                val payload = ByteArray(h.readVarint())
                val id = if (type == MessageType.thinResponse.code) h.readVarint() else -1
                input.readFully(payload)
                frames.add(Triple(type, id, payload))
            }
        }
        session = Session(app, server.localPort)
        if (!session.getAuthResult().flag) return
        session.updateScreenCapture(ActivityCapturer()) // as LantarexSessionImpl does once authenticated
    }

    /** Runs the main looper until a frame of [type] arrives. */
    private fun awaitFrame(type: MessageType): Triple<Int, Int, ByteArray> {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            frames.poll(20, TimeUnit.MILLISECONDS)?.let { if (it.first == type.code) return it }
        }
        throw AssertionError("no $type frame")
    }

    @After
    fun end() {
        session.disconnect()
        server.close()
    }

    @Test
    fun rejectedSessionKeyEndsTheSession() {
        startSession(reply = "1 unknown key\n") { }
        assertEquals("Invalid session key.", session.getAuthResult().message)
        assertFalse(session.isConnected)
    }

    @Test
    fun handshakeThenTheRepsPromptIsAnswered() {
        startSession { out ->
            val prompt = WireOutputStream().apply {
                writeString("Allow the rep to see your screen?"); writeVarint(30); writeRawByte(2)
                writeString("Yes;"); writeString("No;")
            }
            out.write(Message2(MessageType.thinControlShowPrompt, 7, prompt.toByteArray(), null).encode())
        }
        assertTrue(session.getAuthResult().flag)
        assertEquals(listOf("2", ""), listOf(handshake.poll(), handshake.poll()))
        handshake.poll() // locale
        assertEquals(listOf("0", "gs-key-1"), listOf(handshake.poll(), handshake.poll()))

        session.serviceHandlers.showPromptEvent.connect(Owner(), object : FiveArgSlot<String, Int, Int, List<String>, Int>() {
            override fun call(text: String, timeout: Int, count: Int, buttons: List<String>, id: Int) {
                assertEquals(listOf("Yes", "No"), buttons)
                session.serviceHandlers.sendInt(id, 2)
            }
        }, Dispatcher.getDirect())

        val answer = awaitFrame(MessageType.thinResponse)
        assertEquals(7, answer.second)
        assertEquals(2, WireInputStream(answer.third).readVarint())
    }

    @Test
    fun repAskingForUpdatesGetsTheActivitysScreen() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.setContentView(View(activity).apply { setBackgroundColor(Color.RED) })
        val ready = CountDownLatch(1)
        val askForUpdates = CountDownLatch(1)
        startSession { out ->
            ready.await()
            val env = WireOutputStream().apply {
                writeVarint(1); writeVarint(EnvironmentKey.ENV_CAP_NSTV_VP9.code); writeString("0"); writeBytes(ByteArray(0))
            }
            out.write(Message2(MessageType.thinControlSetEnvironment, env.toByteArray()).encode())
            askForUpdates.await()
            out.write(Message2(MessageType.thinScreenGetUpdates, byteArrayOf(0)).encode())
        }
        session.attachActivity(activity)
        awaitFrame(MessageType.thinScreenSetSpecialActions) // sent once the session's environment is watched
        ready.countDown()
        val deadline = System.currentTimeMillis() + 10_000
        while (session.dispatcher.getVariable(EnvironmentKey.ENV_CAP_NSTV_VP9, "", EmptyBytes.EMPTY) != "0") {
            assertTrue("environment not received", System.currentTimeMillis() < deadline)
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle() // the encoder is chosen on the main thread
        askForUpdates.countDown()

        val size = WireInputStream(awaitFrame(MessageType.thinScreenSetSize).third)
        val content = activity.findViewById<View>(android.R.id.content)
        assertEquals(listOf(content.width, content.height), listOf(size.readVarint(), size.readVarint()))
        awaitFrame(MessageType.thinScreenUpdate)
        awaitFrame(MessageType.thinScreenUpdateFlush)
    }
}
