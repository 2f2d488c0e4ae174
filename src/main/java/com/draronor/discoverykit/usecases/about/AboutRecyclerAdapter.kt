/*
 * Binds AboutItem rows to views inflated from the about_item layout. onCreateViewHolder builds a
 * ViewHolder that finds its two text views once. onBindViewHolder assigns the item at the
 * position, and the item setter copies its text and detail into those views. Callers that replace
 * dataset must notify the adapter themselves.
 */
package com.draronor.discoverykit.usecases.about

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.draronor.discoverykit.R
import com.draronor.discoverykit.usecases.systemCheck.presentation.view.adapters.inflate

class AboutRecyclerAdapter(
    var dataset: List<AboutItem>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    inner class ViewHolder(
        val view: View,
        val txtTitle: TextView = view.findViewById(R.id.about_item_text),
        val txtDetail: TextView = view.findViewById(R.id.about_item_detail)
    ) : RecyclerView.ViewHolder(view) {
        var item: AboutItem? = null
            set(value) {
                field = value
                txtTitle.text = value?.text
                txtDetail.text = value?.detail
            }
    }

    /**
     * The cast holds because onCreateViewHolder only creates this adapter's ViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).item = dataset[position]
    }

    override fun getItemCount() =
        dataset.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        ViewHolder(
            parent.inflate(parent, R.layout.about_item)
        )
}
