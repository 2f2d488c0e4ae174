/*
 * Shows the upload options for one IrisVideo as a vertical list and passes the user's choice to
 * UploadDetailOptionsViewModel. The video arrives through newInstance or, after recreation, is
 * looked up in IrisQueue by the id saved in onSaveInstanceState, so it must be set before
 * onViewCreated builds the view model. The view model supplies the options and error messages
 * through LiveData. The fragment copies each list into the adapter and shows each message as a
 * toast, and it passes resume, pause and refresh calls on to the view model.
 */
package com.draronor.discoverykit.usecases.uploadDetailOptions

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.draronor.discoverykit.R
import com.draronor.discoverykit.application.BaseFragment
import com.draronor.discoverykit.customviews.VerticalSpaceItemDecoration
import com.draronor.discoverykit.model.IrisVideo
import com.draronor.discoverykit.utils.IrisQueue

class UploadDetailOptionsFragment : BaseFragment() {

    /**
     * Bundle key under which the video's id is kept across recreation.
     */
    private val videoKeySavedState = "irisVideoKey"

    override val toolbarTitleId: Int? get() {
        return R.string.upload_detail_options_button_title
    }

    /**
     * Set by newInstance or restored in onCreateView; reading it before either throws.
     */
    lateinit var irisVideo: IrisVideo

    companion object {
        fun newInstance(irisVideo: IrisVideo): UploadDetailOptionsFragment {
            val fragment = UploadDetailOptionsFragment()
            fragment.irisVideo = irisVideo
            return fragment
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_upload_detail_options, container, false)
        if (savedInstanceState != null) {
            // A recreated fragment does not pass through newInstance, so the video is fetched by
            // its saved id; the !! throws if IrisQueue no longer holds that id.
            irisVideo = IrisQueue.getInstance().videoById(savedInstanceState.getInt(videoKeySavedState))!!
        }
        return view
    }

    private lateinit var viewManager: RecyclerView.LayoutManager

    private lateinit var viewModel: UploadDetailOptionsViewModel

    private var optionsList: ArrayList<UploadOptionsAction> = ArrayList()
    private val recyclerAdapter = UploadDetailOptionsAdapter(optionsList)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewManager = LinearLayoutManager(requireActivity())
        // Scoped to the activity, so the factory runs only when no instance exists yet; a later
        // fragment gets the existing view model, which is why the owner and video are reassigned
        // on the next two lines.
        viewModel = ViewModelProvider(requireActivity(), UploadDetailOptionsViewModelFactory(requireActivity().application, irisVideo, viewLifecycleOwner, requireActivity(), navigation)).get(UploadDetailOptionsViewModel::class.java)
        viewModel.lifeCycleOwner = viewLifecycleOwner
        viewModel.irisVideo = irisVideo
        requireView().findViewById<RecyclerView>(R.id.upload_options_detail_recycler).apply {
            this.adapter = recyclerAdapter
        }

        requireView().findViewById<RecyclerView>(R.id.upload_options_detail_recycler).run {
            setOnClickListener {
                Log.d("","")
            }
        }

        //Item click listener of the items
        recyclerAdapter.mItemClickListener = object : UploadDetailOptionsAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int, option: UploadOptionsAction) {
                // Each tapped row hands its option to the view model.
                viewModel.optionSelected(option)
            }
        }

        requireView().findViewById<RecyclerView>(R.id.upload_options_detail_recycler).apply {
            // use this setting to improve performance if you know that changes
            // in content do not change the layout size of the RecyclerView
            setHasFixedSize(true)

            // use a linear layout manager
            layoutManager = viewManager

            // specify an viewAdapter
            this.adapter = recyclerAdapter
        }

        val verticalSpaceHeight: Int = resources.getDimensionPixelSize(R.dimen.divider_list_items_height)
        requireView().findViewById<RecyclerView>(R.id.upload_options_detail_recycler).addItemDecoration(VerticalSpaceItemDecoration(verticalSpaceHeight))

        viewModel.showSnackbar.observe(viewLifecycleOwner, Observer { error ->
            Toast.makeText(this.requireContext(), error, Toast.LENGTH_SHORT).show()
        })


        // Each emission replaces the whole list and redraws every row, e.g. a list of 3 options
        // followed by one of 2 leaves exactly 2 shown.
        viewModel.optionsLiveData.observe(viewLifecycleOwner, Observer { data ->
            recyclerAdapter.dataset.clear()
            recyclerAdapter.dataset.addAll(data)
            recyclerAdapter.notifyDataSetChanged()
        })
        // Asks the view model to load the options once the observers above are registered.
        this.onRefresh()
    }

    override fun onResume() {
        super.onResume()
        viewModel.onResume()
    }

    override fun onPause() {
        super.onPause()
        viewModel.onPause()
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The id must be non-null here; onCreateView reads it back to restore the video.
        outState.putInt(videoKeySavedState, irisVideo.id!!)
    }

    override fun onRefresh() {
        super.onRefresh()
        viewModel.refresh()
    }
}
