/*
 * Shows one RecyclerView row per entry of dataset. onCreateViewHolder builds a ViewHolder from the
 * row layout, and onBindViewHolder sets its option, whose setter fills the title and icon. A tap
 * on a row passes through the holder's onClick to mItemClickListener, along with the entry at that
 * position.
 */
package com.draronor.discoverykit.usecases.uploadDetailOptions

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.draronor.discoverykit.R
import com.draronor.discoverykit.usecases.systemCheck.presentation.view.adapters.inflate

class UploadDetailOptionsAdapter(var dataset: ArrayList<UploadOptionsAction>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * While this is null, taps on rows are ignored. It is read at click time, so it can be set
     * after the rows exist.
     */
    var mItemClickListener: OnItemClickListener? = null
    inner class ViewHolder(
        val view: View,
        val txtTitle: TextView = view.findViewById(R.id.upload_detail_option_item_text),
        val imgIcon: AppCompatImageView = view.findViewById(R.id.upload_detail_option_item_icon)
    ) :
        RecyclerView.ViewHolder(view), View.OnClickListener {

        init {
            view.setOnClickListener(this)
        }

        /**
         * Setting this puts the title and icon into the row views, and null clears both.
         */
        var option: UploadOptionsAction? = null
            set(value) {
                field = value
                txtTitle.text = value?.tittle
                imgIcon.setImageDrawable(field?.icon)
            }

        override fun onClick(v: View?) {
            val listener = mItemClickListener
            // adapterPosition can be NO_POSITION, for example while a removal is pending, so such
            // taps are skipped instead of reading dataset at -1.
            val position = adapterPosition
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onItemClick(v!!, position, dataset[position]);
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(parent.inflate(parent, R.layout.upload_detail_options_item))
    }

    /**
     * The cast holds because onCreateViewHolder only creates this adapter's ViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).option = dataset[position]
    }

    override fun getItemCount() = dataset.size

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, action: UploadOptionsAction);
    }
}
