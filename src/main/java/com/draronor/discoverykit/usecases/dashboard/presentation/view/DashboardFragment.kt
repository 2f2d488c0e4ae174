/*
 * Shows the videos held in the shared IrisQueue as a list, with a label when the queue is empty.
 * It works with DashboardPresenter in both directions. A left swipe sends the position and item to
 * the presenter. The presenter then calls back deleteItemFromList, reloadItem or showBarMessage.
 * Tapping a row hands the video to onItemUploadTapped. The list is refilled from the queue
 * whenever CurrentVideoManager emits while the queue is empty. onCreateView must run before
 * onViewCreated, because it builds the layout manager and presenter that the setup uses.
 */
package com.draronor.discoverykit.usecases.dashboard.presentation.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.draronor.discoverykit.R
import com.draronor.discoverykit.application.BaseFragment
import com.draronor.discoverykit.customviews.VerticalSpaceItemDecoration
import com.draronor.discoverykit.model.IrisVideo
import com.draronor.discoverykit.usecases.dashboard.presentation.domain.DashboardInteractorImpl
import com.draronor.discoverykit.usecases.dashboard.presentation.presenter.DashboardPresenter
import com.draronor.discoverykit.usecases.dashboard.presentation.view.adapters.UploadsRecyclerAdapter
import com.draronor.discoverykit.utils.CurrentVideoManager
import com.draronor.discoverykit.utils.IrisQueue

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.fragment_uploads.view.*

class DashboardFragment : BaseFragment(), DashboardView {

    override val toolbarTitleId: Int?
        get() = R.string.uploads_title

    override val toolbarDrawableId: Int?
        get() = R.drawable.outline_cloud_upload_white_36

    // Set by the host to react to a tapped row; while it is null, taps do nothing.
    var onItemUploadTapped: ((IrisVideo) -> Unit)? = null

    private lateinit var viewManager: RecyclerView.LayoutManager
    private lateinit var recyclerAdapter: UploadsRecyclerAdapter
    private lateinit var recyclerView: RecyclerView
    private lateinit var presenter: DashboardPresenter
    // Singleton queue that is the only data source for the list and for the empty check.
    private val irisQueue = IrisQueue.getInstance()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Created here but only attached to the RecyclerView in onViewCreated.
        viewManager = LinearLayoutManager(activity)

        val view = inflater.inflate(R.layout.fragment_uploads, container, false)

        // Built before onViewCreated so the swipe handler there can call it.
        presenter = DashboardPresenter(this, requireActivity(), DashboardInteractorImpl(requireActivity()))

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This only shows the empty label; hiding it again is left to onRefresh and
        // deleteItemFromList.
        if (irisQueue.getAllVideos().isEmpty()) {
            this.view!!.uploads_no_title.visibility = View.VISIBLE
        }

        // recyclerAdapter is initialised only inside this block, yet onRefresh, deleteItemFromList
        // and reloadItem all use it. The adapter gets its own ArrayList copy, so later queue
        // changes appear only after onRefresh.
        if (activity != null) {

            //Setup Adapter
            recyclerAdapter = UploadsRecyclerAdapter(ArrayList(irisQueue.getAllVideos()))

            view.uploads_recycler.apply {
                setHasFixedSize(true)
                layoutManager = viewManager
                adapter = recyclerAdapter
                // Keeps the list for the ItemTouchHelper and the item decoration below.
                recyclerView = this
            }

            val swipeHandler = SwipeToDeleteCallback()
            // Looks up the item by its adapter position; the presenter decides what to remove.
            swipeHandler.onSwipped = { position ->
                presenter.deleteVideo(position, recyclerAdapter.itemByPosition(position))
            }
            ItemTouchHelper(swipeHandler).attachToRecyclerView(recyclerView)

            //Add spaces between Items
            recyclerView.addItemDecoration(VerticalSpaceItemDecoration(resources.getDimensionPixelSize(R.dimen.divider_list_items_height)))

            recyclerAdapter.mItemClickListener = object : UploadsRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int, video: IrisVideo) {
                    onItemUploadTapped?.invoke(video)
                }
            }

            //Reload the list when the current video changes and the queue has become empty
            compositeDisposable.add(CurrentVideoManager.instance.mObservable.observeOn(AndroidSchedulers.mainThread()).subscribe { _ ->
                if (irisQueue.getAllVideos().isEmpty()) {
                    // Runs on the main thread because of observeOn, so touching views here is
                    // allowed.
                    onRefresh()
                }
            })
        }
    }

    override fun onRefresh() {
        super.onRefresh()
        // Replaces the adapter's copy wholesale with the queue's current contents.
        recyclerAdapter.dataset.clear()
        recyclerAdapter.dataset.addAll(irisQueue.getAllVideos())
        recyclerAdapter.notifyDataSetChanged()
        view!!.uploads_no_title.visibility = if (irisQueue.getAllVideos().isEmpty()) View.VISIBLE else View.GONE
    }

    override fun showBarMessage(message: String, action: (() -> Unit)?) {
        // The snackbar is anchored to a layout in the activity; if that id is not found, no
        // message appears.
        activity?.findViewById<ConstraintLayout>(R.id.recording_mainLayout)?.let { view ->
            val snackBar = Snackbar.make(view,
                    message,
                    Snackbar.LENGTH_LONG)
            // The Undo button is added only when the presenter passes an action.
            action?.let {
                snackBar.setAction("Undo") {
                    action.invoke()
                }
            }
            snackBar.show()
        }
    }

    override fun deleteItemFromList(position: Int) {
        // The label is judged from the queue, not from the adapter, after the row is removed.
        recyclerAdapter.deleteItem(position)
        view!!.uploads_no_title.visibility = if (irisQueue.getAllVideos().isEmpty()) View.VISIBLE else View.GONE
    }

    override fun reloadItem(position: Int) {
        // Rebinds that one row in place without changing the list size.
        recyclerAdapter.notifyItemChanged(position)
    }
}
