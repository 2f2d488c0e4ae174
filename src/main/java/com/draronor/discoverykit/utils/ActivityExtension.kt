package com.draronor.discoverykit.utils

import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity

/**
 * Hides the soft keyboard of the focused view, or of the window's root view if nothing has focus
 */
fun AppCompatActivity.closeKeyboard() {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // With no focused view, the root view's token is used so the call still has a window to
    // target. HIDE_NOT_ALWAYS leaves a keyboard the user opened explicitly.
    imm.hideSoftInputFromWindow(currentFocus?.windowToken ?: window.decorView.rootView.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
}
