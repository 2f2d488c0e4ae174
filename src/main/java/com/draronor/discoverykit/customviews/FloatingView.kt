/*
 * Draws a badge and repaints it each time the Lantarex manager's status stream emits. The
 * subscription exists only while the view is attached: it starts in onAttachedToWindow and is
 * disposed in onDetachedFromWindow. Each status is mapped to orange, green or red in the shared
 * paint, and invalidate then makes onDraw use the new colour.
 */
package com.draronor.discoverykit.customviews

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import com.draronor.discoverykit.R
import com.draronor.discoverykit.managers.LantarexStatus
import com.draronor.discoverykit.managers.IrisLantarexManager
import io.reactivex.disposables.Disposable

/**
 * Rounded badge with a headset icon, coloured by the current Lantarex connection status.
 */
class FloatingView(context: Context) : View(context) {

    private val mPaint = Paint()
    private val androidIcon: Bitmap
    private var viewX = 0f
    private var viewY = 0f
    private var statusSubscription: Disposable? = null

    init {
        // Orange until the first status arrives, the same colour used for CONNECTING.
        mPaint.color = this.context.resources.getColor(R.color.irisOrange)

        androidIcon =
            BitmapFactory.decodeResource(resources, R.drawable.user_headset_solid)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The when covers all three statuses; the callback only changes the paint and requests a
        // redraw.
        statusSubscription = IrisLantarexManager.instance.status.subscribe { status ->
            mPaint.color = when (status) {
                LantarexStatus.CONNECTING -> this.context.resources.getColor(R.color.irisOrange)
                LantarexStatus.CONNECTED -> this.context.resources.getColor(R.color.irisGreen)
                LantarexStatus.DISCONNECTED -> this.context.resources.getColor(R.color.irisRed)
            }
            invalidate()
        }
    }

    override fun onDetachedFromWindow() {
        // Disposing and clearing the reference stops updates to a detached view and lets a later
        // attach start one fresh subscription.
        statusSubscription?.dispose()
        statusSubscription = null
        super.onDetachedFromWindow()
    }

    override fun onDraw(cvs: Canvas) {
        cvs.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), 20f, 20f, mPaint)
        // The bitmap is centred. For example, a 100 px wide view with a 40 px icon draws it at x =
        // 50 − 20 = 30.
        cvs.drawBitmap(
            androidIcon,
            width.toFloat() / 2 - androidIcon.width / 2,
            height.toFloat() / 2 - androidIcon.height / 2,
            mPaint
        )
    }
}
