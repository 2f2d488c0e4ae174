package com.draronor.discoverykit

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Reading and working the screens under Robolectric. */
object Screens {
    /** Idles the main looper, in step with the wall clock, until [done] holds or [seconds] pass. */
    fun idleUntil(seconds: Long = 20, done: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + seconds * 1000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
        return done()
    }

    fun texts(view: View): List<String> = if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else listOfNotNull((view as? TextView)?.text?.toString())

    /** Types the code into the one-time-code prompt and accepts it. */
    fun enterCode(code: String) {
        val prompt = ShadowDialog.getLatestDialog()
        prompt.findViewById<EditText>(R.id.dialog_otp_code).setText(code)
        prompt.findViewById<Button>(R.id.dialog_otp_accept).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
