/*
 * An alert dialog that shows mTitle and one button per entry of mButtons; pressing button i calls
 * mClickListener with index i and then dismisses. When mTimeout is nonzero, a named background
 * thread sleeps that many seconds and then dismisses the dialog if it is still showing. A button
 * press interrupts that thread first, so its sleep ends in the ignored InterruptedException and no
 * timed dismiss follows. All views are built in onCreate, which runs when the dialog is first
 * shown.
 */
package com.draronor.discoverykit.usecases.cameraSettings.presentation.view

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.draronor.discoverykit.R

open class GenericPromptDialog(
    private val mTitle: String?,
    private val mButtons: List<String>,
    private val mClickListener: DialogInterface.OnClickListener,
    private val mContext: Activity,
    private val mTimeout: Int
) : AlertDialog(mContext) {
    /**
     * Stays null when mTimeout is 0, so the click handler checks it before interrupting.
     */
    private var mTimeoutThread: Thread? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_generic_prompt)
        (findViewById<View>(R.id.prompt_message) as? TextView)?.text = mTitle
        val llButtons = findViewById<View>(R.id.prompt_button_list) as? LinearLayout
        val size = mButtons.size
        // With an empty mButtons no buttons are added, so only the timeout or a cancel can close
        // the dialog.
        for (i in 0 until size) {
            val btn = Button(mContext)
            btn.background = mContext.getDrawable(android.R.color.transparent)
            btn.setTextColor(mContext.resources.getColor(android.R.color.holo_blue_dark))
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
            params.setMargins(10, 10, 10, 0)
            btn.layoutParams = params
            btn.text = mButtons[i]
            // The index is passed as the which argument of onClick, so callers map it back to
            // mButtons.
            val finalI = i
            btn.setOnClickListener {
                if (mTimeoutThread != null) {
                    // The thread is interrupted before the listener runs, so a late timer cannot
                    // dismiss the dialog again.
                    mTimeoutThread!!.interrupt()
                }
                mClickListener.onClick(this@GenericPromptDialog, finalI)
                dismiss()
            }
            llButtons?.addView(btn)
        }
        // Dismiss the dialog after mTimeout seconds unless a button is pressed first
        if (mTimeout != 0) {
            mTimeoutThread = Thread(

                Runnable {
                    try {
                        // Seconds are converted to milliseconds, for example a timeout of 5 sleeps
                        // 5000 ms.
                        Thread.sleep(mTimeout * 1000L)
                        // This skips the dismiss if the dialog was already closed another way.
                        if (isShowing) {
                            dismiss()
                        }
                    } catch (ignored: InterruptedException) {
                    }
                },

                "GenericPromptDialogTimeout"
            )
            mTimeoutThread!!.start()
        }
    }
}
