/*
 * Shows the camera settings list and hands user choices to a presenter, which is created in
 * onViewCreated, started with onCreate and observed through its showSnackbar and showLoader
 * streams. The presenter drives the screen back through showSettingOptions and showVideoPicker,
 * and a clicked row is passed to presenter.onOptionSelected. The picked video comes back through
 * onActivityResult and goes to uploadNewManualReflection. The view is looked up with requireView,
 * so the presenter must call the view methods only after onViewCreated has run.
 */
package com.draronor.discoverykit.usecases.cameraSettings.presentation.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.Toast


import com.draronor.discoverykit.R
import com.draronor.discoverykit.application.BaseFragment
import com.draronor.discoverykit.managers.IrisLantarexManager
import com.draronor.discoverykit.usecases.cameraSettings.domain.model.Action
import com.draronor.discoverykit.usecases.cameraSettings.presentation.presenter.CameraSettingsPresenter
import com.draronor.discoverykit.usecases.cameraSettings.presentation.view.adapters.ListCameraSettingsAdapter

class CameraSettingsFragment : BaseFragment(), CameraSettingsView {
    /**
     * Request code that onActivityResult uses to tell this fragment's picker result apart from the
     * results it forwards.
     */
    private val RESULT_VIDEO_PICKER = 1004

    lateinit var presenter: CameraSettingsPresenter
    lateinit var adapter: ListCameraSettingsAdapter
    override val toolbarTitleId get() = R.string.btn_camera_settings

    override val toolbarDrawableId get() = R.drawable.menu

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(
            R.layout.activity_camera_settings,
            container,
            false
        )
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Built here, not at construction, because it needs requireActivity and the view; it is
        // assigned before onCreate so that the presenter's calls back into this view find it set.
        presenter = CameraSettingsPresenter(
            view = this@CameraSettingsFragment,
            activity = requireActivity(),
            navigation = navigation
        )
        presenter.onCreate()

        // Both observers are tied to viewLifecycleOwner, so they stop when the view is destroyed.
        presenter.showSnackbar.observe(viewLifecycleOwner) {
            Toast.makeText(requireContext(), it, Toast.LENGTH_SHORT).show()
        }

        presenter.showLoader.observe(viewLifecycleOwner) { showLoader ->
            requireView().findViewById<RelativeLayout>(R.id.camera_settings_progress_wrapper).run {
                // Uses GONE rather than INVISIBLE, so the hidden overlay takes no layout space.
                visibility = if(showLoader){
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
        }
    }

    override fun showSettingOptions(options: List<Action>) {
        // Each call replaces the adapter field, and the click listener reads that field when a row
        // is clicked, so clicks always map to the newest options list.
        adapter = ListCameraSettingsAdapter(requireActivity(), options)
        requireView().findViewById<ListView>(R.id.camera_settings_list_view).run {
            setAdapter(this@CameraSettingsFragment.adapter)
            setOnItemClickListener(object : AdapterView.OnItemClickListener {
                override fun onItemClick(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    l: Long
                ) {
                    // The position indexes the options list given to showSettingOptions, for
                    // example 0 is its first Action.
                    presenter.onOptionSelected(this@CameraSettingsFragment.adapter.getItem(position))
                }

            })
        }
    }

    /**
     * Asks for any video type with ACTION_PICK, wrapped in a chooser so that the user picks the
     * app.
     */
    override fun showVideoPicker() {
        val intent = Intent()
        intent.type = "video/*"
        intent.action = Intent.ACTION_PICK
        startActivityForResult(
            Intent.createChooser(intent, "Select Video"),
            RESULT_VIDEO_PICKER
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any other result goes to IrisLantarexManager.
        if (requestCode == RESULT_VIDEO_PICKER &&
            resultCode == Activity.RESULT_OK
        ) {
            // If no intent or URI comes back, nothing is uploaded.
            data?.data?.let { presenter.uploadNewManualReflection(it) }
        } else {
            // This also gets picker results that were not OK, for example request 1004 with
            // RESULT_CANCELED.
            IrisLantarexManager.instance.activityResult(requestCode, resultCode, data)
        }
    }
}
