/*
 * Feeds the region list to a ListView, one row per region labelled with getName, using positions
 * as item ids. Rows are inflated once and then reused. A ListRowHolder kept in the view's tag
 * means the label is not looked up again.
 */
package com.draronor.discoverykit.usecases.regionSettings.presentation.view.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.RadioGroup

import com.draronor.android_sdk.data.region.IrisRegion
import com.draronor.discoverykit.R
import com.draronor.discoverykit.usecases.regionSettings.domain.model.getName

class ListRegionSettingsAdapter(
    context: Context,
    val actions: List<IrisRegion>
) : BaseAdapter() {

    private val mInflator: LayoutInflater

    private val radioGroup: RadioGroup = RadioGroup(context)

    override fun getCount(): Int {
        return actions.size
    }

    override fun getItem(position: Int): IrisRegion {
        return actions[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ListRowHolder
        val v: View
        if (convertView == null) {
            v = mInflator.inflate(R.layout.settings_region_list_item, parent, false)
            holder = ListRowHolder(v)
            v.tag = holder

        } else {
            // A recycled row always came from the branch above, so its tag holds a ListRowHolder.
            holder = convertView.tag as ListRowHolder

            v = convertView
        }
        // Only the label is bound here; the checked look comes from the ListView's choice state.
        actions[position]
            .also{ holder.label.text = it.getName() }
        return v
    }

    init {
        mInflator = LayoutInflater.from(context)
    }

}
