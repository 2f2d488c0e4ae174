/*
 * Adapter with two lists: `dataset` holds every user and `filtered` holds the rows shown, and
 * every position here indexes `filtered`. `datasetChanged` copies all of `dataset` into
 * `filtered`, `search` rebuilds `filtered` from `dataset` when subscribed, and `deleteItem`
 * removes a user from both lists. Each `ViewHolder` shows a user's names and loads that user's
 * avatar asynchronously.
 */
package com.draronor.discoverykit.usecases.SelectUserDialog.presentation.view.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.draronor.discoverykit.R
import com.draronor.discoverykit.customviews.CircleImageView
import com.draronor.discoverykit.model.IrisUser
import com.draronor.discoverykit.model.IrisVideo
import com.draronor.discoverykit.usecases.systemCheck.presentation.view.adapters.inflate
import com.draronor.discoverykit.utils.AvatarsManager

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.Locale

/**
 * Callers that replace `dataset` must call `datasetChanged`, because `filtered` is a separate list
 * that is not updated otherwise.
 */
internal class SelectUserRecyclerAdapter(
    var dataset: ArrayList<IrisUser>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {
    private var mRecentlyDeletedItem: IrisVideo? = null
    private var filtered = ArrayList(dataset)
    private val avatarsManager = AvatarsManager()

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, video: IrisUser)
    }

    var mItemClickListener: OnItemClickListener? = null

    /**
     * This drops any active search result; the query is applied again only when `search` next
     * runs.
     */
    fun datasetChanged() {
        filtered = ArrayList(dataset)
        notifyDataSetChanged()
    }

    override fun getItemCount() = filtered.count()
    override fun getFilter(): Filter {
        TODO("not implemented")
    }

    /**
     * Nothing happens until the Completable is subscribed, and the list is not notified; the
     * caller must redraw. For example, query "An" becomes "an", and a user with username "bob" and
     * first name "Anna" matches on the first name. A blank query such as "  " restores every user.
     */
    fun search(query: String): Completable {
        return Completable.create {
            filtered.clear()
            if (query.isBlank()) {
                filtered.addAll(dataset)
                it.onComplete()
            } else {
                val search = query.toLowerCase(Locale.getDefault())
                val result = dataset.filter {
                    // `username` must be non-null here. A null first or last name simply does not
                    // match.
                    return@filter it.username!!.toLowerCase(Locale.getDefault()).contains(search) ||
                            (it.firstName?.toLowerCase(Locale.getDefault())?.contains(search) ?: false) ||
                            (it.lastName?.toLowerCase(Locale.getDefault())?.contains(search) ?: false)
                }
                filtered.addAll(result)
                it.onComplete()
            }
        }
    }

    inner class ViewHolder(
        val view: View,
        val txtUsername: TextView = view.findViewById(R.id.select_user_spinner_item_text),
        val txtName: TextView = view.findViewById(R.id.select_user_spinner_item_name),
        val imgAvatar: CircleImageView = view.findViewById(R.id.select_user_dialog_image)
    ) : RecyclerView.ViewHolder(view), View.OnClickListener {
        /**
         * Holds the pending avatar load for this row so it can be cancelled when the holder is
         * bound to another user.
         */
        private var avatarLoad: Disposable? = null
        var user: IrisUser? = null
            set(value) {
                field = value
                view.setOnClickListener(this)
                value?.let {
                    txtUsername.text = value.username
                    txtName.text = "${value.firstName} ${value.lastName}"
                    // Cancelling first means a slow load for the previous user cannot put the
                    // wrong picture into a recycled row.
                    avatarLoad?.dispose()
                    avatarLoad = avatarsManager.imageFromUser(it, view.context)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            {
                                imgAvatar.setImageBitmap(it)
                            },
                            {
                                // A failed load shows the placeholder portrait instead.
                                imgAvatar.setImageDrawable(view.context.getDrawable(R.drawable.portrait_placeholder))
                            }
                        )
                }
            }

        override fun onClick(v: View) {
            if (mItemClickListener != null) {
                val position = adapterPosition
                // `adapterPosition` is `NO_POSITION` while the row's item is being removed or is
                // not yet laid out, so such clicks are ignored.
                if (position == RecyclerView.NO_POSITION) return
                val obj = filtered[position]
                mItemClickListener!!.onItemClick(v, position, obj)
            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(parent.inflate(parent, R.layout.dialog_select_user_item))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).user = filtered[position]
    }

    fun deleteItem(position: Int) {
        // Positions index the rows shown (filtered). A position past its end is ignored and
        // nothing is removed or notified.
        if (filtered.size > position) {
            // `removeAt` returns the shown user, which is then removed from `dataset` by equality.
            // For example, with `filtered` [C, A] and `dataset` [A, B, C], `deleteItem(0)` removes
            // C from both lists and notifies position 0.
            dataset.remove(filtered.removeAt(position))
            notifyItemRemoved(position)
        }
    }

    /**
     * Indexes the shown rows and throws if `position` is out of range.
     */
    fun itemByPosition(position: Int) = filtered[position]
}
