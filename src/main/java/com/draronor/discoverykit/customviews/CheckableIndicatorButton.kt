/*
 * IndicatorButton with a checked state that toggles on click and appears as the android
 * state_checked drawable state, so the selector background and text colour follow it. setChecked
 * is the only place the state changes: it copies the value to Checkable children, notifies
 * listeners and refreshes the drawable state. The starting value comes from the checkedState
 * attribute.
 */
package com.draronor.discoverykit.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable
import androidx.core.content.ContextCompat
import androidx.core.view.children
import com.draronor.discoverykit.R

open class CheckableIndicatorButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : IndicatorButton(context, attrs, defStyle), Checkable {

    interface OnCheckedChangeListener {
        fun onCheckedChanged(view: View, isChecked: Boolean)
    }

    companion object {
        /**
         * Merged into the drawable state while checked, so selectors match their state_checked
         * items.
         */
        private val CHECKED_STATE_SET = intArrayOf(android.R.attr.state_checked)
    }

    private var checked = false
    /**
     * Listeners are called in the order they were added, and one added twice is called twice.
     */
    private val listeners: MutableList<OnCheckedChangeListener> = ArrayList()

    fun addOnCheckChangeListener(onCheckedChangeListener: OnCheckedChangeListener) {
        listeners.add(onCheckedChangeListener)
    }

    fun removeOnCheckChangeListener(onCheckedChangeListener: OnCheckedChangeListener) {
        listeners.remove(onCheckedChangeListener)
    }

    init {
        val values =
            context.theme.obtainStyledAttributes(attrs, R.styleable.IndicatorButton, 0, 0)
        // Goes through setChecked, so a true value already updates Checkable children and the
        // drawable state; no listener can be registered yet.
        isChecked = values.getBoolean(R.styleable.IndicatorButton_checkedState, isChecked)
        values.recycle()

        // The view also takes its drawable state, such as pressed, from its parent.
        isDuplicateParentStateEnabled = true

        background = context.getDrawable(R.drawable.checkable_background_selector)

        binding.label.setTextColor(
            ContextCompat.getColorStateList(
                context,
                R.color.checkable_text_color_selector
            )
        )
    }

    override fun isChecked() = checked

    override fun toggle() {
        isChecked = !checked
    }

    override fun setChecked(checked: Boolean) {
        // Does nothing when the value is unchanged, so listeners only hear real changes.
        if (this.checked != checked) {
            this.checked = checked

            children.filter { it is Checkable }
                .forEach { (it as Checkable).isChecked = checked }

            listeners.forEach { it.onCheckedChanged(this, this.checked) }

            refreshDrawableState()
        }
    }

    override fun performClick(): Boolean {
        toggle()
        // Toggles before super.performClick, so ordinary click listeners already see the new
        // state.
        return super.performClick()
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // Asks for one extra slot so mergeDrawableStates has room to add state_checked.
        val drawableState = super.onCreateDrawableState(extraSpace + 1)
        if (isChecked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET)
        }
        return drawableState
    }
}
