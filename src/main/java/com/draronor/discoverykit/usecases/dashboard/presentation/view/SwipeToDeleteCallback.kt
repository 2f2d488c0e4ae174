/*
 * Handles swipe-to-delete for the uploads list. Rows can only be swiped left and cannot be
 * dragged. During a swipe it draws a coloured strip behind the moving row, and it reports the
 * swiped adapter position through onSwipped.
 */
package com.draronor.discoverykit.usecases.dashboard.presentation.view

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * The 0 turns off drag directions, so only LEFT swipes are recognised; the strip is red unless
 * another drawable is passed in.
 */
class SwipeToDeleteCallback(val background: ColorDrawable = ColorDrawable(Color.RED)) : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

    /**
     * Receives the adapter position of the swiped row; when it is null, a finished swipe triggers
     * nothing.
     */
    var onSwipped: ((Int) -> Unit)? = null

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        return false
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // adapterPosition can be RecyclerView.NO_POSITION (-1) if the adapter has pending changes.
        onSwipped?.invoke(viewHolder.adapterPosition)
    }

    override fun onChildDraw(
            c: Canvas,
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            dX: Float,
            dY: Float,
            actionState: Int,
            isCurrentlyActive: Boolean
    ) {
        // The superclass applies the default translation of the row by dX.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)

        val itemView = viewHolder.itemView

        // For dX = -150 on a row whose right edge is 1080, the strip spans 910 to 1080. The extra
        // 20 pixels widen it beyond the row's offset.
        when {
            dX > 0 -> {
                //Draw red background on left to right swipe
                background.setBounds(itemView.left, itemView.top, itemView.left + dX.toInt() + 20, itemView.bottom)
            }
            dX < 0 -> {
                //Draw red background on right to left swipe
                background.setBounds(itemView.right + dX.toInt() - 20, itemView.top, itemView.right, itemView.bottom)
            }
            else -> {
                // Empty bounds, so nothing shows while the row is at rest.
                background.setBounds(0, 0, 0, 0)
            }
        }

        background.draw(c)

    }
}
