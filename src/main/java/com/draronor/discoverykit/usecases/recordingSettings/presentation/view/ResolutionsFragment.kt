/*
 * Shows a list of video resolutions in a single-choice list and reports the user's pick through
 * `resolutionLiveData`. The constructor's list is handed to a `ResolutionsAdapter`, which labels
 * each row and disables rows above the quality limit. On view creation, the fragment wires the row
 * click handler and adapter, then checks the row matching `resSelected` if one was given. Callers
 * observe `resolutionLiveData` to receive the chosen `Size`.
 */
package com.draronor.discoverykit.usecases.recordingSettings.presentation.view

import android.os.Bundle
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.draronor.android_sdk.data.login.VideoQuality
import com.draronor.discoverykit.R
import com.draronor.discoverykit.application.BaseFragment
import com.draronor.discoverykit.usecases.recordingSettings.presentation.view.adapters.ResolutionsAdapter

/**
 * `resolutions` is the same `ArrayList` instance the adapter reads, so changes to it show in the
 * list. `limitQuality` is only passed on to the adapter.
 */
class ResolutionsFragment(
    val resolutions: ArrayList<Size>,
    limitQuality: VideoQuality,
    val resSelected: Size?) : BaseFragment() {

    /** The system makes the fragment again with this one when it restores the screen. */
    constructor() : this(ArrayList(), VideoQuality.default, null)

    override val toolbarTitleId: Int? get() = R.string.recording_settings_quality_title
    override val toolbarDrawableId: Int? get() = R.drawable.outline_settings_black_36
    private var viewManager: RecyclerView.LayoutManager? = null
    /**
     * Built when the fragment is constructed, so the no-argument constructor gives an adapter over
     * an empty list.
     */
    private val recyclerAdapter: ResolutionsAdapter =
        ResolutionsAdapter(resolutions, limitQuality)
    /**
     * Kept private and mutable here, and exposed below only as read-only `LiveData`, so only this
     * fragment can publish a selection.
     */
    private val _resolutionLiveData = MutableLiveData<Size>()
    val resolutionLiveData:LiveData<Size>
        get() = _resolutionLiveData

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates with `AppThemeNormal` layered over the activity's context, so the layout is
        // styled by that theme rather than by the host's own theme.
        val inflaterBase =
            inflater.cloneInContext(
                ContextThemeWrapper(
                    activity,
                    R.style.AppThemeNormal
                )
            )
        return inflaterBase.inflate(R.layout.fragment_resolutions, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewManager = LinearLayoutManager(requireActivity())
        // The tapped position is turned back into its `Size` through the adapter, and `postValue`
        // delivers it to observers on the main thread.
        requireView().findViewById<ListView>(R.id.resolutions_recycler)
            .setOnItemClickListener { _, _, position, _ ->
                _resolutionLiveData.postValue(recyclerAdapter.getItem(position))
                }
        requireView().findViewById<ListView>(R.id.resolutions_recycler)
            .adapter = recyclerAdapter
        // Single-choice mode keeps at most one row checked, which is what makes the
        // `setItemChecked` call below show the current selection.
        requireView().findViewById<ListView>(R.id.resolutions_recycler)
            .choiceMode = ListView.CHOICE_MODE_SINGLE
        if (resSelected != null) {
            // Rows are matched by width and height rather than by instance, so an equal-sized
            // `Size` built elsewhere still finds its row; `indexOfFirst` gives -1 when none
            // matches.
            val pos: Int = resolutions.indexOfFirst { it.width == resSelected.width && it.height == resSelected.height }
            requireView().findViewById<ListView>(R.id.resolutions_recycler)
                .setItemChecked(pos, true)
        }
    }
}
