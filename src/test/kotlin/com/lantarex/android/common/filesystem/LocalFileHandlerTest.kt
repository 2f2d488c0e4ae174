package com.lantarex.android.common.filesystem

import com.lantarex.android.a.filerequest.FileRequestHandler
import com.lantarex.android.protocol.EnvironmentControl
import com.lantarex.android.protocol.Message2
import com.lantarex.android.protocol.ProtocolConstants.ErrorCode
import com.lantarex.android.protocol.ProtocolConstants.MessageType
import com.lantarex.android.signal.Dispatcher
import com.lantarex.android.signal.OneArgSlot
import com.lantarex.android.signal.Owner
import com.lantarex.android.wire.WireInputStream
import com.lantarex.android.wire.WireOutputStream
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** File requests as the appliance sends them, answered by LocalFileHandler. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LocalFileHandlerTest {
    @get:Rule val tmp = TemporaryFolder()

    private val control = EnvironmentControl()
    private val replies = mutableListOf<WireInputStream>()
    private var nextId = 1

    init {
        val owner = Owner()
        LocalFileHandler(null, FileRequestHandler(control), owner)
        control.outbox.connect(owner, object : OneArgSlot<ByteArray>() {
            override fun call(bytes: ByteArray) {
                // header length, type, payload length, response id, response mode, then payload
                replies.add(WireInputStream(bytes).apply { readUnsignedByte(); repeat(4) { readVarint() } })
            }
        }, Dispatcher.getDirect())
    }

    /** Sends one request on atom 0 (the path) and returns the reply payload. */
    private fun request(type: MessageType, path: String, body: WireOutputStream.() -> Unit): WireInputStream {
        val atom = WireOutputStream().apply { writeRawByte(0); writeBytes(path.toByteArray()) }
        control.handleMessage(Message2(MessageType.thinControlSetAtom, atom.toByteArray()))
        val payload = WireOutputStream().apply { writeRawByte(0); body() }
        control.handleMessage(Message2(type, nextId++, payload.toByteArray(), null))
        return replies.last()
    }

    private fun errorOf(reply: WireInputStream) = reply.readVarint()

    @Test
    fun writesAtOffsetsAndReadsBackWhatIsThere() {
        val path = tmp.newFile("notes.bin").absolutePath
        assertEquals(ErrorCode.ENONE.code, errorOf(request(MessageType.thinFilePutFile, path) { writeVarint(0); writeCompressed("hello world".toByteArray()) }))
        assertEquals(ErrorCode.ENONE.code, errorOf(request(MessageType.thinFilePutFile, path) { writeVarint(6); writeCompressed("there".toByteArray()) }))

        // Asking for more than the file holds gives the bytes present, no more, no fewer.
        val read = request(MessageType.thinFileGetFile, path) { writeVarint(0); writeVarint(64) }.readCompressed()
        assertArrayEquals("hello there".toByteArray(), read)
    }

    @Test
    fun truncateKeepsTheHeadOfTheFile() {
        val file = tmp.newFile("log.txt").apply { writeText("0123456789") }
        assertEquals(ErrorCode.ENONE.code, errorOf(request(MessageType.thinFileTruncateFile, file.absolutePath) { writeVarint(4) }))
        assertEquals("0123", file.readText())
    }
}
