/*
 * An AppCompatEditText that applies one fixed input look when it is built: a background drawable,
 * vertically centered text, a text size taken from a dimension, and horizontal-only padding. The
 * default style attribute keeps the theme's edit text styling.
 */
package com.draronor.discoverykit.customviews

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import androidx.appcompat.widget.AppCompatEditText
import com.draronor.discoverykit.R

class IrisEditText
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    init {

        background = context.getDrawable(R.drawable.edittext_iris_input)
        gravity = Gravity.CENTER_VERTICAL
        // getDimension already returns pixels, so the pixel unit stops the size from being scaled
        // a second time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.text_regular))
        val padding = context.resources.getDimensionPixelSize(R.dimen.padding_input_text)
        setPadding(padding, 0, padding, 0)
    }
}
