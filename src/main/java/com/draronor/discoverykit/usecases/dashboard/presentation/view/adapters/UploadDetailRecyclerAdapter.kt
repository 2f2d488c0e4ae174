/*
 * Shows a list of ReflectionDetailItem entries as title/value rows. onCreateViewHolder inflates
 * upload_detail_item into the inner ViewHolder, and onBindViewHolder fills the holder from the
 * item at that position.
 */
package com.draronor.discoverykit.usecases.dashboard.presentation.view.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.draronor.discoverykit.R
import com.draronor.discoverykit.usecases.dashboard.presentation.domain.model.ReflectionDetailItem
import com.draronor.discoverykit.usecases.systemCheck.presentation.view.adapters.inflate

class UploadDetailRecyclerAdapter(
        var dataset: ArrayList<ReflectionDetailItem>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
            = ViewHolder(parent.inflate(parent, R.layout.upload_detail_item))

    override fun getItemCount(): Int {
        // The row count follows the list that dataset holds at the moment. Replacing or changing
        // that list without a notify call leaves the rows out of date.
        return dataset.size
    }

    /**
     * The cast cannot fail, because onCreateViewHolder only creates this ViewHolder type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).bind(dataset[position])
    }

    inner class ViewHolder(
            val view:View,
            val txtTitle: TextView = view.findViewById(R.id.upload_detail_item_title),
            val txtValue : TextView = view.findViewById(R.id.upload_detail_item_value)
    ) : RecyclerView.ViewHolder(view) {

        fun bind(item: ReflectionDetailItem) {
            // The title is resolved through the view's context, and ": " is added after it, so a
            // title "X" shows as "X: " beside the value.
            txtTitle.text = item.title.titleWithContext(view.context) + ": "
            txtValue.text = item.value
        }
    }
}
