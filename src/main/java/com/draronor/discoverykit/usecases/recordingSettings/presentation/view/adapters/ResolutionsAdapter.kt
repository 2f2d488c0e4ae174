/*
 * Feeds a `ListView` from a list of `Size` values, one text row per resolution. A `ViewHolder`
 * kept in each row's tag sets the row text and enabled state whenever a resolution is assigned to
 * it. The default resolution gets an extra label, and any row wider than the quality limit is
 * disabled. That disabling happens both on the row view and through `isEnabled`.
 */
package com.draronor.discoverykit.usecases.recordingSettings.presentation.view.adapters

import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.draronor.android_sdk.data.login.VideoQuality
import com.draronor.discoverykit.R
import com.draronor.discoverykit.usecases.recording.presentation.view.maxSize
import com.draronor.discoverykit.usecases.recording.presentation.view.size
import com.draronor.discoverykit.usecases.systemCheck.presentation.view.adapters.inflate

class ResolutionsAdapter(
    @Suppress("var-param") var dataset: ArrayList<Size>,
    val limitQuality: VideoQuality) : BaseAdapter() {
    /**
     * Computed once at construction, so a later change to `dataset` does not move the default
     * label.
     */
    private val defaultSize: Size? = VideoQuality.default.size(dataset)
    override fun getCount(): Int = dataset.size
    override fun getItem(position: Int): Size = dataset[position]
    /**
     * Ids come from `Size.hashCode`, so two equal sizes in the list share an id.
     */
    override fun getItemId(position: Int): Long = dataset[position].hashCode().toLong()
    inner class ViewHolder(
        val view: View,
        val txtTitle: TextView = view.findViewById(R.id.resolution_item_text)) {
        // Assigning a resolution refreshes the row: its text and its enabled state.
        var resolution: Size? = null
            set(value) {
                field = value
                // `==` uses `Size` equality (width and height), so the matching row reads like
                // "1920x1080 (…)" with the default label inside the parentheses.
                txtTitle.text = if (value == defaultSize) {
                    "$field (${view.context.getString(R.string.recording_settings_quality_default)})"
                } else {
                    field?.toString()
                }
                if (value != null) {
                    // Only width is compared: with a limit of 1280x720, a 1920x1080 row is
                    // disabled and a 1280x960 row stays enabled; a null limit enables every row.
                    val limitSize = limitQuality.maxSize(dataset)
                    view.isEnabled = limitSize == null || value.width<=limitSize.width
                }
            }
    }

    /**
     * Repeats the width check from the `ViewHolder` so the list also refuses clicks on rows drawn
     * as disabled.
     */
    override fun isEnabled(position: Int): Boolean {
        val current = dataset[position]
        val limitSize = limitQuality.maxSize(dataset)
        return (limitSize == null || current.width<=limitSize.width)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val viewHolder: ViewHolder
        val view: View
        // A new row view is inflated only when there is none to recycle; recycled views bring
        // their holder back through the tag.
        if(convertView == null) {
            view = parent.inflate(parent, R.layout.resolution_item, false)
            viewHolder = ViewHolder(view)
            view.tag = viewHolder
        } else {
            viewHolder = convertView.tag as ViewHolder
            view = convertView
        }
        viewHolder.resolution = dataset[position]
        return view
    }
}
