package com.lantarex.android.signal

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class HandlerDispatcherTest {

    /** Dispatches a blocking event on the background thread and records whether its slot had run on return. */
    private fun sender(delay: Long, ran: AtomicBoolean, ranOnReturn: AtomicBoolean) = thread {
        Dispatcher.getBackground().dispatch(true, false, delay, object : NoArgSlot() {
            override fun call() { ran.set(true) }
        }, null)
        ranOnReturn.set(ran.get())
    }

    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < deadline) Thread.sleep(10)
    }

    @Test
    fun eachBlockingSenderWaitsForItsOwnSlot() {
        val ranA = AtomicBoolean(); val ranB = AtomicBoolean()
        val returnedA = AtomicBoolean(); val returnedB = AtomicBoolean()
        // B's slot waits for the (paused) clock; A's slot runs at once while B is still waiting.
        val b = sender(1000, ranB, returnedB)
        waitFor { b.state == Thread.State.WAITING }
        val a = sender(0, ranA, returnedA)
        waitFor { ranA.get() && (!a.isAlive || !b.isAlive) }
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000))
        a.join(5000); b.join(5000)
        assertEquals(listOf(true, true), listOf(returnedA.get(), returnedB.get()))
    }
}
