/*
 * Shows a searchable list of users in which tapping a row passes that user to `listener`, swiping
 * a row asks the presenter to delete it, and the add button calls `listener.onAdUser()`.
 * `onCreateView` builds the presenter and layout manager, and `onViewCreated` then connects the
 * presenter's streams to the adapter: removals, row reloads, the full user list and alerts. Text
 * typed in the search box re-filters the adapter's shown rows. `onResume` goes through `onRefresh`
 * to drop focus from the search box.
 */
package com.draronor.discoverykit.usecases.SelectUserDialog.presentation.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button

import androidx.appcompat.widget.SearchView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.draronor.discoverykit.R
import com.draronor.discoverykit.application.BaseFragment
import com.draronor.discoverykit.customviews.VerticalSpaceItemDecoration
import com.draronor.discoverykit.model.IrisUser
import com.draronor.discoverykit.usecases.SelectUserDialog.domain.SelectUserDialogInteractorImpl
import com.draronor.discoverykit.usecases.SelectUserDialog.presentation.presenter.SelectUserDialogPresenter
import com.draronor.discoverykit.usecases.SelectUserDialog.presentation.view.adapters.SelectUserRecyclerAdapter
import com.draronor.discoverykit.usecases.dashboard.presentation.view.SwipeToDeleteCallback
import com.draronor.discoverykit.utils.Alerts
import com.jakewharton.rxbinding3.appcompat.queryTextChanges

import io.reactivex.android.schedulers.AndroidSchedulers

internal class SelectUserDialog : BaseFragment() {

    private lateinit var viewManager: RecyclerView.LayoutManager
    /**
     * Gets `onUserSelected` for a tapped row and `onAdUser` for the add button; while null, both
     * actions do nothing.
     */
    var listener: SelectUserDialogListener? = null

    /**
     * Assigned only in `onCreateView` when an activity is attached, and read without checks in
     * `onViewCreated`, so `onCreateView` must have run first.
     */
    private lateinit var presenter: SelectUserDialogPresenter

    override val toolbarTitleId: Int?
        get() = R.string.select_user_tittle

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // These flags apply to the whole activity window: the keyboard is requested when the
        // window gains focus, and the window shrinks so the list stays above it.
        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        viewManager = LinearLayoutManager(activity)

        activity?.let {
            presenter = SelectUserDialogPresenter(
                requireContext(),
                SelectUserDialogInteractorImpl(it)
            )
        }

        return inflater.inflate(R.layout.fragment_select_user, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerAdapter = SelectUserRecyclerAdapter(arrayListOf())

        // Positions from `deleteItemIndex` index the shown (filtered) rows, and `deleteItem`
        // removes that user from both adapter lists.
        presenter.deleteItemIndex.observeOn(AndroidSchedulers.mainThread()).subscribe { recyclerAdapter.deleteItem(it) }
        presenter.reloadItem.observeOn(AndroidSchedulers.mainThread())
                .subscribe { recyclerAdapter.notifyItemChanged(it) }
        activity?.let {
            // Bound to `viewLifecycleOwner`, so updates stop when the view is destroyed. Each
            // emission replaces `dataset` with a copy and resets the shown rows to every user,
            // even while a query is typed.
            presenter.allUsers().observe(viewLifecycleOwner, Observer {
                recyclerAdapter.dataset = it.toCollection(ArrayList())
                recyclerAdapter.datasetChanged()
            })
            presenter.sideEffect.observeOn(AndroidSchedulers.mainThread()).subscribe { event ->
                when (event) {
                    is SelectUserDialogPresenter.SideEffect.Alert -> {
                        // The title is left empty and only the event text is shown.
                        Alerts.showWarningError(
                            requireActivity(),
                            "",
                            event.text
                        )
                    }
                }
            }

            val recyclerView = view.findViewById<RecyclerView>(R.id.dialog_select_user_recycler).apply {
                setHasFixedSize(true)
                layoutManager = viewManager
                adapter = recyclerAdapter
            }
            val swipeHandler = SwipeToDeleteCallback().apply {
                // The swipe position indexes the shown rows, and `itemByPosition` reads the same
                // list, so the user sent for deletion is the one swiped.
                onSwipped = { position ->
                    presenter.deleteUser(
                        position,
                        recyclerAdapter.itemByPosition(position)
                    )
                }
            }

            val itemTouchHelper = ItemTouchHelper(swipeHandler)
            itemTouchHelper.attachToRecyclerView(recyclerView)
            val verticalSpaceHeight = resources.getDimensionPixelSize(R.dimen.divider_list_items_height)
            recyclerView.addItemDecoration(VerticalSpaceItemDecoration(verticalSpaceHeight))

            requireView().findViewById<Button>(R.id.select_user_dialog_btn_add).setOnClickListener {
                listener?.onAdUser()
            }
            // Expanding the search view and then clearing its focus leaves the field open without
            // keyboard focus.
            requireView().findViewById<SearchView>(R.id.dialog_select_user_search).onActionViewExpanded()
            requireView().findViewById<SearchView>(R.id.dialog_select_user_search).clearFocus()
            // `queryTextChanges` emits the current text when subscribed and again on each change.
            // Each subscription to `search` rebuilds the shown rows synchronously, and only then
            // is the whole list redrawn.
            requireView().findViewById<SearchView>(R.id.dialog_select_user_search).queryTextChanges().subscribe {
                recyclerAdapter.search(it.toString()).subscribeOn(AndroidSchedulers.mainThread()).subscribe {
                    recyclerAdapter.notifyDataSetChanged()
                }
            }

            // Both `position` and `obj` come from the shown rows, not from the full list.
            recyclerAdapter.mItemClickListener = object : SelectUserRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int, obj: IrisUser) {
                    listener?.onUserSelected(obj)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Clearing focus again on each resume keeps the search box from taking the keyboard when
        // the screen returns.
        onRefresh()
    }

    override fun onRefresh() {
        super.onRefresh()
        requireView().findViewById<SearchView>(R.id.dialog_select_user_search).clearFocus()
    }
}
