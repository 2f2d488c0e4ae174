/*
 * Holds a row's label TextView; a null row or a missing label throws NullPointerException.
 */
package com.draronor.discoverykit.usecases.regionSettings.presentation.view.adapters

import android.view.View
import android.widget.TextView

import com.draronor.discoverykit.R

internal class ListRowHolder(row: View?) {
    val label: TextView = row?.findViewById<TextView>(R.id.list_region_settings_item_text)!!
}
