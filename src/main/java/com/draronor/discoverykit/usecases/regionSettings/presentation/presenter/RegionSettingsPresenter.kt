/*
 * Connects the region settings view to its interactor. onCreate pushes the region list to the
 * view, then the index of the saved region. A region the user picks is passed straight to the
 * interactor to store.
 */
package com.draronor.discoverykit.usecases.regionSettings.presentation.presenter

import android.content.Context

import com.draronor.android_sdk.data.region.IrisRegion
import com.draronor.discoverykit.usecases.regionSettings.domain.RegionSettingsInteractor
import com.draronor.discoverykit.usecases.regionSettings.domain.model.getName
import com.draronor.discoverykit.usecases.regionSettings.presentation.view.RegionSettingsView
import com.draronor.discoverykit.utils.NavFragments

class RegionSettingsPresenter(
    val context: Context,
    val view: RegionSettingsView,
    val interactor: RegionSettingsInteractor,
    val navigation: NavFragments?
) {

    fun onCreate() {
        view.onRegionsReceived(interactor.regions())
        view.selectRegion(selectedRegionIndex())
    }

    private fun selectedRegionIndex(): Int {
        val regions = interactor.regions()
        // Matches by getName rather than by equality and takes the last region with the saved
        // name. For example, names [A, B, C] with B saved give 1. If no region matches, last
        // throws NoSuchElementException.
        return regions.indexOf(regions.last { it.getName() == interactor.selectedRegion().getName() })
    }

    fun regionSelected(irisRegion: IrisRegion) {
        interactor.setRegion(irisRegion)
    }
}
