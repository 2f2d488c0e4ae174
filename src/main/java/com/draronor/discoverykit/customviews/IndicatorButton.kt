/*
 * Builds a clickable button from an inflated binding with a label, taking its enabled state and
 * label text from the IndicatorButton styleable attributes and then applying a selector background
 * and text color. Overriding setEnabled passes the state on to the direct children, so their
 * selectors show it too; the class is open for subclasses.
 */
package com.draronor.discoverykit.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.children
import com.draronor.discoverykit.R
import com.draronor.discoverykit.databinding.IndicatorButtonBinding

open class IndicatorButton
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    val binding: IndicatorButtonBinding

    init {
        // The binding is inflated before isEnabled is assigned below, because that assignment runs
        // the setEnabled override, which walks the children.
        binding = IndicatorButtonBinding.inflate(LayoutInflater.from(context), this)

        val attributes = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.IndicatorButton,
            0, 0
        )
        // Indices into R.styleable.IndicatorButton: 0 is the enabled flag, 1 the label text
        isEnabled = attributes.getBoolean(0, isEnabled)
        // getText gives null when the attribute is not set, which leaves the label empty.
        binding.label.text = attributes.getText(1)
        // The attributes are recycled only after both reads, since they cannot be read once
        // recycled.
        attributes.recycle()

        background = context.getDrawable(R.drawable.background_selector)
        binding.label.setTextColor(ContextCompat.getColorStateList(context, R.color.text_color_selector))
        isClickable = true
        isFocusable = true
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)

        // Only direct children are updated; deeper descendants keep their own state.
        for (child in children) {
            child.isEnabled = enabled
        }
    }
}
