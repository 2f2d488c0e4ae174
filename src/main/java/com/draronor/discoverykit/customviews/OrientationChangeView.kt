/*
 * Inflates the view_orientation layout into this LinearLayout and exposes its text view as
 * txtOrientation for callers to fill. Its only constructor needs attributes, so it is built from
 * an XML layout.
 */
package com.draronor.discoverykit.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.draronor.discoverykit.R

class OrientationChangeView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs)
{
    val txtOrientation: TextView

    init
    {
        val view = View.inflate(context, R.layout.view_orientation, this)
        txtOrientation = view.findViewById(R.id.orientation_view_text)
    }
}
