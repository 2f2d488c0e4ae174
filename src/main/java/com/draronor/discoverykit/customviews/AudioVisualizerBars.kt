/*
 * Vertical level meter of seven stacked bars that fills from the bottom and shifts from green to
 * red as an amplitude rises. updateWithAmplitude takes the part of the amplitude above a threshold
 * of 20 and turns it into a count of lit bars from 0 to 7 and a matching blend between two
 * colours. An infinite amplitude hides every bar.
 */
package com.draronor.discoverykit.customviews

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import com.google.android.material.animation.ArgbEvaluatorCompat
import com.draronor.discoverykit.R

class AudioVisualizerBars @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        defStyleRes: Int = 0
) :
        LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Sets both how many bar items init adds and the layout's weightSum.
     */
    private val numOfItems = 7
    private val THRESHOLD_MIN_AUDIO = 20f

    fun updateWithAmplitude(amplitude: Float) {
        if (amplitude.isInfinite()) {
            for (i in 0 until this.childCount) {
                val itemView = this.getChildAt(i)
                itemView.visibility = View.INVISIBLE
            }
            return
        }
        // Top of the scale; minus the threshold of 20, the span the bars and colour cover is
        // 70.3087.
        val maxAmplitude = 90.3087f
        val currentAmplitude = amplitude - THRESHOLD_MIN_AUDIO

        val startColor = Color.parseColor("#6ca754")
        val endColor = Color.parseColor("#FF270B")

        // The fraction is 0 at amplitude 20 and 1 at 90.3087. For example, 55.15 gives 35.15 /
        // 70.3087 ≈ 0.5, which is halfway between the two colours.
        val newColor = ArgbEvaluatorCompat.getInstance().evaluate(
                currentAmplitude / (maxAmplitude - THRESHOLD_MIN_AUDIO),
                startColor,
                endColor

        )

        // For example, amplitude 55.15 gives 35.15 × 7 / 70.3087 ≈ 3.5, and toInt truncates this
        // to 3 lit bars.
        val currentVolume = (currentAmplitude * numOfItems / (maxAmplitude - THRESHOLD_MIN_AUDIO)).toInt()
        for (i in 0 until this.childCount) {
            val itemView = this.getChildAt(i)
            // Hiding the first children and showing the rest lights the bars from the bottom up.
            // INVISIBLE rather than GONE keeps each bar's slot, so the lit bars stay in place.
            itemView.visibility = if (i < (numOfItems - currentVolume)) View.INVISIBLE else View.VISIBLE
            (itemView as? CardView)?.setCardBackgroundColor(newColor)
        }
    }

    /**
     * Inflates the container layout into this view, then appends seven bar items, which
     * updateWithAmplitude addresses by child index.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.view_audio_bar, this, true)
        this.orientation = LinearLayout.VERTICAL
        this.gravity = Gravity.BOTTOM
        this.weightSum = numOfItems.toFloat()
        (1..numOfItems).forEach { _ ->
            addLayout()
        }

    }


    private fun addLayout() {
        // Passing this as the root with attach set to false lets the item's layout attributes
        // become LinearLayout params before addView appends it.
        val itemView = LayoutInflater.from(context).inflate(R.layout.view_audio_bar_item, this, false)
        this.addView(itemView)
    }

}
