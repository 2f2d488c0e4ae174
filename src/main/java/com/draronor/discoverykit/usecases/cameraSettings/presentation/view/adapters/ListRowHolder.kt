/*
 * Keeps a row's label and icon views found once; the casts throw if the row is null or lacks
 * either view.
 */
package com.draronor.discoverykit.usecases.cameraSettings.presentation.view.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.draronor.discoverykit.R

internal class ListRowHolder(row: View?) {
    val label: TextView = row?.findViewById<View>(R.id.list_camera_settings_item_text) as TextView
    val icon: ImageView = row?.findViewById<View>(R.id.list_camera_settings_item_icon) as ImageView
}
