package com.lantarex.android.protocol

import com.lantarex.android.protocol.ProtocolConstants.EnvironmentKey
import com.lantarex.android.protocol.ProtocolConstants.MessageType
import com.lantarex.android.signal.Dispatcher
import com.lantarex.android.signal.OneArgSlot
import com.lantarex.android.signal.Owner
import com.lantarex.android.signal.TwoArgSlot
import com.lantarex.android.sortedmap.holder.ValueHolder
import com.lantarex.android.wire.WireInputStream
import com.lantarex.android.wire.WireOutputStream
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.ByteArrayInputStream
import java.io.DataInputStream

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ControlBaseTest {

    @Test
    fun aFilledNeedEnvironmentIsSentBackAsSetEnvironment() {
        val control = EnvironmentControl()
        var outgoing = ByteArray(0)
        control.outbox.connect(Owner(), object : OneArgSlot<ByteArray>() {
            override fun call(bytes: ByteArray) { outgoing += bytes }
        }, Dispatcher.getDirect())
        control.needEnvironmentEvent.connect(Owner(), object : TwoArgSlot<EnvironmentKey, ValueHolder<String>>() {
            override fun call(key: EnvironmentKey, holder: ValueHolder<String>) { holder.set("1") }
        }, Dispatcher.getDirect())

        val request = WireOutputStream().apply { writeVarint(EnvironmentKey.ENV_CAP_FILE.code) }.toByteArray()
        control.handleMessage(Message2(MessageType.thinControlNeedEnvironment, request))

        val sent = mutableListOf<Message2>()
        val reader = MessageReader(DataInputStream(ByteArrayInputStream(outgoing)))
        reader.messages.connect(Owner(), object : OneArgSlot<Message2>() {
            override fun call(m: Message2) { sent.add(m) }
        }, Dispatcher.getDirect())
        reader.run() // returns once the stream ends
        assertEquals(listOf(MessageType.thinControlSetEnvironment), sent.map { it.type })
        val input = WireInputStream(sent[0].payload)
        assertEquals(1, input.readVarint())
        assertEquals(EnvironmentKey.ENV_CAP_FILE.code, input.readVarint())
        assertEquals("1", input.readString())
        assertEquals(0, input.readBytes().size)
    }
}
