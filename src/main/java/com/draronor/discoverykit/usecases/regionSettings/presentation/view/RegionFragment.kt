/*
 * Shows the regions as a single-choice list and wires it to RegionSettingsPresenter. Once the view
 * exists, the fragment builds the presenter. The presenter's onCreate calls back onRegionsReceived
 * to fill the list, then selectRegion to check the saved row. That order matters because
 * selectRegion uses the list view set up in onRegionsReceived. Row clicks go back to the
 * presenter, which stores the chosen region.
 */
package com.draronor.discoverykit.usecases.regionSettings.presentation.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView

import com.draronor.android_sdk.data.region.IrisRegion
import com.draronor.discoverykit.R
import com.draronor.discoverykit.application.BaseFragment
import com.draronor.discoverykit.usecases.regionSettings.domain.RegionSettingsInteractorImpl
import com.draronor.discoverykit.usecases.regionSettings.presentation.presenter.RegionSettingsPresenter
import com.draronor.discoverykit.usecases.regionSettings.presentation.view.adapters.ListRegionSettingsAdapter

class RegionFragment : BaseFragment(), RegionSettingsView {

    override val toolbarTitleId get() = R.string.region_settings_tittle

    override val toolbarDrawableId get() = R.drawable.outline_public_black_36

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_region_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This must run here and not in onCreateView, because the presenter's callbacks call
        // requireView to find the list.
        setupPresenter()
    }

    lateinit var presenter: RegionSettingsPresenter
    lateinit var adapter: ListRegionSettingsAdapter
    lateinit var regionsListView: ListView
    private fun setupPresenter() {
        presenter = RegionSettingsPresenter(
            requireContext(),
            this,
            RegionSettingsInteractorImpl(requireContext()),
            navigation
        )
        presenter.onCreate()
    }

    override fun onRegionsReceived(regions: List<IrisRegion>) {
        this.activity?.let {
            adapter = ListRegionSettingsAdapter(
                it,
                regions
            )

            regionsListView = requireView().findViewById(R.id.region_settings_list_view)
            // Single choice lets the ListView keep exactly one checked row and apply that state to
            // its CheckableLayout rows itself.
            regionsListView.choiceMode = ListView.CHOICE_MODE_SINGLE
            regionsListView.adapter = adapter
        }

        // The ListView already moves the check mark on click, so this listener only reports the
        // clicked region to the presenter.
        regionsListView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            presenter.regionSelected(adapter.getItem(position))
        }
    }

    override fun selectRegion(position: Int) {
        regionsListView.setItemChecked(position, true)
    }
}
