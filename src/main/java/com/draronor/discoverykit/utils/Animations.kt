/*
 * View extensions that fade alpha out or in after a fixed 500 ms start delay, then set visibility
 * when the animation ends.
 */
package com.draronor.discoverykit.utils

import android.view.View
import android.view.ViewPropertyAnimator

/**
 * Does nothing and returns null unless the view is VISIBLE. With the defaults, the fade ends about
 * 1000 ms after the call, and the view then becomes GONE.
 */
fun View.fadeout(durationInMillis: Long = 500, ended: (() -> Unit)? = null): ViewPropertyAnimator? {
    if (visibility == View.VISIBLE) {
        return animate()
            .alpha(0f)
            .setDuration(durationInMillis)
            .setStartDelay(500)
            .withEndAction {
                visibility = View.GONE
                ended?.invoke()
            }
    }
    return null
}

/**
 * Runs whatever the current visibility is; VISIBLE is set only in the end action.
 */
fun View.fadein(durationInMillis: Long = 500, ended: (() -> Unit)? = null): ViewPropertyAnimator {
    return animate()
        .alpha(1f)
        .setDuration(durationInMillis)
        .setStartDelay(500)
        .withEndAction {
            visibility = View.VISIBLE
            ended?.invoke()
        }
}
