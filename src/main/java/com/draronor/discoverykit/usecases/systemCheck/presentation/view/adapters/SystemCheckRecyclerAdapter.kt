/*
 * Binds a list of SystemCheck items to rows and picks a plain row or a row with a progress bar by
 * the item's runtime class. getItemViewType picks the type, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder casts back to the same holder and item types. On bind each
 * holder stores itself in item.view, so code holding the item can push status and progress
 * straight to the row through SystemCheckViewInterface. Both holders call passedCallback from
 * checkOk, both on bind of an Ok item and whenever checkOk is called through item.view.
 */
package com.draronor.discoverykit.usecases.systemCheck.presentation.view.adapters

import android.graphics.PorterDuff
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.draronor.discoverykit.R
import com.draronor.discoverykit.customviews.HorizontalProgressView
import com.draronor.discoverykit.usecases.systemCheck.domain.model.AmazonUploadSystemCheck
import com.draronor.discoverykit.usecases.systemCheck.domain.model.SystemCheck
import com.draronor.discoverykit.usecases.systemCheck.domain.model.SystemCheckStatus
import com.draronor.discoverykit.usecases.systemCheck.domain.model.SystemCheckViewInterface

class SystemCheckRecyclerAdapter(private val dataset: List<SystemCheck>, val passedCallback: ()->Unit): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        const val TYPE_AWS = 1
        const val TYPE_SIMPLE = 0
    }

    class ViewHolder(val view: View, val passedCallback: () -> Unit) : RecyclerView.ViewHolder(view), SystemCheckViewInterface {
        private val txtTitle: TextView = view.findViewById(R.id.system_check_item_title)
        private val imgView: ImageView = view.findViewById(R.id.system_check_item_img)

        /**
         * Holders are recycled, so item.view is set again on every bind and points at whichever
         * holder last showed this item.
         */
        fun bind(item: SystemCheck) {
            txtTitle.text = item.title
            item.view = this

            // Ok and Error set the icon. Other statuses clear whatever icon the holder last
            // showed.
            when (item.checkStatus) {
                SystemCheckStatus.Ok -> checkOk()
                SystemCheckStatus.Error -> checkError()
                else -> {
                    checkUnknown()
                }
            }
        }

        override fun checkUnknown() {
            imgView.setImageDrawable(null)
        }

        override fun checkOk() {
            passedCallback()
            imgView.setImageResource(R.drawable.outline_check_circle_black_36)
            // SRC_IN keeps the drawable's shape and replaces its color with colorPrimary.
            // checkError does the same with irisRed.
            imgView.setColorFilter(ContextCompat.getColor(view.context, R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_IN)
        }

        override fun checkError() {
            imgView.setImageResource(R.drawable.outline_error_outline_black_36)
            imgView.setColorFilter(ContextCompat.getColor(view.context, R.color.irisRed), android.graphics.PorterDuff.Mode.SRC_IN)
        }

        override fun onProgress(percentage: Int) {
            TODO("Not implemented because we dont have any progress")
        }
    }

    class ViewHolderAWS(val view: View, val passedCallback: () -> Unit) : RecyclerView.ViewHolder(view), SystemCheckViewInterface {
        private val txtTitle: TextView = view.findViewById(R.id.system_check_item_title)
        private val imgView: ImageView = view.findViewById(R.id.system_check_item_img)
        private val progressBar: HorizontalProgressView = view.findViewById(R.id.system_check_item_progressbar)

        fun bind(item: AmazonUploadSystemCheck) {
            txtTitle.text = item.title
            item.view = this

            // Unlike the plain holder, other statuses leave the icon as it was and do not clear
            // it.
            when (item.checkStatus) {
                SystemCheckStatus.Ok -> checkOk()
                SystemCheckStatus.Error -> checkError()
                else -> {
                    // Do nothing
                }
            }
            // Progress is set from the item after the status, for every status, so a recycled row
            // shows this item's percentage rather than the previous one.
            progressBar.progress = item.percentageProgress
        }

        /**
         * Also resets the bar to 0, so an unknown status shows neither an icon nor progress.
         */
        override fun checkUnknown() {
            imgView.setImageDrawable(null)
            progressBar.progress = 0
        }

        override fun checkOk() {
            passedCallback()
            imgView.setImageResource(R.drawable.outline_check_circle_black_36)
            imgView.setColorFilter(ContextCompat.getColor(view.context, R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_IN)
        }

        override fun checkError() {
            imgView.setImageResource(R.drawable.outline_error_outline_black_36)
            imgView.setColorFilter(ContextCompat.getColor(view.context, R.color.irisRed), android.graphics.PorterDuff.Mode.SRC_IN)
        }

        override fun onProgress(percentage: Int) {
            // Sets the bar directly; the next bind overwrites it with item.percentageProgress.
            progressBar.progress = percentage
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // create a new view
        return when (viewType) {
            // viewType comes from getItemViewType. Any value other than TYPE_AWS, TYPE_SIMPLE
            // included, gets the plain layout.
            TYPE_AWS -> {
                ViewHolderAWS(parent.inflate(parent, R.layout.system_check_aws_item), passedCallback)
            }
            else -> {
                ViewHolder(parent.inflate(parent, R.layout.system_check_item), passedCallback)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            TYPE_AWS -> {
                // The casts hold because getItemViewType derived this type from the same dataset
                // position, and it returns TYPE_AWS only for AmazonUploadSystemCheck items.
                val holderAws = holder as ViewHolderAWS
                holderAws.bind(dataset[position] as AmazonUploadSystemCheck)
            }
            else -> {
                val holderSimple = holder as ViewHolder
                holderSimple.bind(dataset[position])
            }
        }
    }

    override fun getItemCount() = dataset.size

    /**
     * For example, a list holding a plain check followed by an AmazonUploadSystemCheck gives types
     * 0 and 1.
     */
    override fun getItemViewType(position: Int): Int {
        return when (dataset[position]) {
            is AmazonUploadSystemCheck -> {
                TYPE_AWS
            }
            else -> {
                TYPE_SIMPLE
            }
        }
    }
}
