package com.draronor.discoverykit.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.children

/**
 * Holds CheckableIndicatorButtons of which at most one is checked: checking one unchecks the
 * others and reports the checked button. Its enabled state reaches every button.
 */
class IndicatorRadioGroup
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private var onChecked: ((checked: View) -> Unit)? = null

    private val childListener = object : CheckableIndicatorButton.OnCheckedChangeListener {
        override fun onCheckedChanged(view: View, isChecked: Boolean) {
            if (!isChecked) return
            children.filter { it != view && it is CheckableIndicatorButton }
                .forEach { (it as CheckableIndicatorButton).isChecked = false }
            onChecked?.invoke(view)
        }
    }

    fun setOnChecked(callback: (checked: View) -> Unit) {
        onChecked = callback
    }

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        (child as? CheckableIndicatorButton)?.addOnCheckChangeListener(childListener)
    }

    override fun onViewRemoved(child: View) {
        super.onViewRemoved(child)
        (child as? CheckableIndicatorButton)?.removeOnCheckChangeListener(childListener)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        children.forEach { it.isEnabled = enabled }
    }
}
