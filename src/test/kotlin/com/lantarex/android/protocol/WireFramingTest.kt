package com.lantarex.android.protocol

import com.lantarex.android.protocol.ProtocolConstants.MessageType
import com.lantarex.android.signal.Dispatcher
import com.lantarex.android.signal.OneArgSlot
import com.lantarex.android.signal.Owner
import com.lantarex.android.sortedmap.KeyValueCodec
import com.lantarex.android.sortedmap.StringMap
import com.lantarex.android.wire.WireInputStream
import com.lantarex.android.wire.WireOutputStream
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.ByteArrayInputStream
import java.io.DataInputStream

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class WireFramingTest {

    @Test
    fun messagesRoundTripThroughTheReader() {
        val data = ByteArray(3000) { (it % 13).toByte() }
        val payload = WireOutputStream().apply {
            writeVarint(300)
            writeString("päth;1")
            writeCompressed(data)
        }.toByteArray()
        val stream = Message2(MessageType.thinFileGetFile, 42, payload, null).encode() +
            Message2(MessageType.thinControlPing, ByteArray(0)).encode()

        val received = mutableListOf<Message2>()
        val reader = MessageReader(DataInputStream(ByteArrayInputStream(stream)))
        reader.messages.connect(Owner(), object : OneArgSlot<Message2>() {
            override fun call(m: Message2) { received.add(m) }
        }, Dispatcher.getDirect())
        reader.run() // returns once the stream ends

        assertEquals(listOf(MessageType.thinFileGetFile, MessageType.thinControlPing), received.map { it.type })
        assertEquals(42, received[0].responseId)
        val input = WireInputStream(received[0].payload)
        assertEquals(300, input.readVarint())
        assertEquals("päth;1", input.readString())
        assertArrayEquals(data, input.readCompressed())
    }

    @Test
    fun keyValueMapsEscapeAndDecodeBack() {
        val map = StringMap().apply {
            put("start_method", "issue")
            put("issue", "code_name=a;b\\c")
            put("k=y", "line\nbreak")
        }
        val encoded = KeyValueCodec.encodeMap(map)
        assertEquals("issue=code_name=a\\;b\\\\c;k\\=y=line\\nbreak;start_method=issue", encoded)
        val decoded = KeyValueCodec.decodeMap(encoded)
        assertEquals(listOf("issue", "k=y", "start_method"), decoded.keys.toList())
        assertEquals("code_name=a;b\\c", decoded.get("issue"))
        assertEquals("line\nbreak", decoded.get("k=y"))
    }
}
