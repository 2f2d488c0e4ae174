/*
 * Adapts a fixed list of Action to the settings list, using each position as its item id. A
 * ListRowHolder is stored in each inflated row's tag, so recycled rows skip view lookups and only
 * the label and icon are rebound.
 */
package com.draronor.discoverykit.usecases.cameraSettings.presentation.view.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import com.draronor.discoverykit.R
import com.draronor.discoverykit.usecases.cameraSettings.domain.model.Action

class ListCameraSettingsAdapter (context: Context, val actions: List<Action>) : BaseAdapter() {
    private val mInflator: LayoutInflater

    override fun getCount(): Int {
        return actions.size
    }

    override fun getItem(pos: Int): Action {
        return actions[pos]
    }

    override fun getItemId(pos: Int): Long {
        return pos.toLong()
    }

    /**
     * A null vi means a new row to inflate; otherwise vi is a recycled row whose tag already holds
     * its holder.
     */
    override fun getView(pos: Int, vi: View?, parent: ViewGroup): View {
        var view = vi
        val holder: ListRowHolder
        if (view == null) {
            view = mInflator.inflate(R.layout.settings_camera_list_item, parent, false)
            holder = ListRowHolder(view)
            view.tag = holder!!
        } else {
            holder = view.tag as ListRowHolder
        }
        holder.run {
            actions[pos].let { action ->
                label.text = action.tittle
                icon.setImageDrawable(action.icon)
            }
        }
        return view!!
    }

    /**
     * The inflater is made once from the given context and reused for every new row.
     */
    init {
        mInflator = LayoutInflater.from(context)
    }
}
