package com.draronor.discoverykit.utils

import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog

/**
 * A shown progress dialog with the bar and the text its owner updates.
 */
class ProgressDialog(val dialog: AlertDialog, val progressBar: ProgressBar, val textView: TextView)

/**
 * Dialogs with text fields over the recording screen: the keyboard opens with them.
 */
fun AlertDialog.applyRecordingDialog() {
    window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
    window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
}
