/*
 * A RelativeLayout that can be checked, so a ListView in choice mode can mark its row. A new state
 * is copied to each direct Checkable child. The drawable state is then refreshed, so backgrounds
 * with a state_checked selector redraw.
 */
package com.draronor.discoverykit.usecases.regionSettings.presentation.view.adapters

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable
import android.widget.RelativeLayout

class CheckableLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), Checkable {

    private var checked: Boolean = false

    private val CHECKED_STATE_SET = intArrayOf(android.R.attr.state_checked)

    /**
     * {@inheritDoc}
     */
    override fun isChecked(): Boolean = checked

    /**
     * {@inheritDoc}
     */
    override fun toggle() {
        isChecked = !checked
    }

    /**
     * Change the checked state of the view
     *
     * @param checked the new checked state
     */
    override fun setChecked(checked: Boolean) {
        // Returns early when the state is unchanged, which skips the drawable refresh and the
        // child updates.
        if (this.checked != checked) {
            this.checked = checked
            refreshDrawableState()
            val c = childCount
            for (i in 0 until c) {
                val v = getChildAt(i)
                if (v is Checkable) {
                    v.isChecked = checked
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // Asks for one spare slot so mergeDrawableStates has room to add state_checked without
        // overflowing the array.
        val drawableState = super.onCreateDrawableState(extraSpace + 1)
        if (isChecked) {
            View.mergeDrawableStates(drawableState, CHECKED_STATE_SET)
        }
        return drawableState
    }
}
