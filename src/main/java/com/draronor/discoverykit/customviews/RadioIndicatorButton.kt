/*
 * A checkable indicator button that ignores clicks while checked: performClick then returns false
 * without calling the parent's click handling.
 */
package com.draronor.discoverykit.customviews

import android.content.Context
import android.util.AttributeSet

class RadioIndicatorButton
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CheckableIndicatorButton(context, attrs, defStyleAttr) {

    override fun performClick(): Boolean {
        return if (isChecked) false else super.performClick()
    }
}
