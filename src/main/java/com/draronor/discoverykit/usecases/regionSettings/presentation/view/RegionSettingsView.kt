package com.draronor.discoverykit.usecases.regionSettings.presentation.view

import com.draronor.android_sdk.data.region.IrisRegion

interface RegionSettingsView {
    fun onRegionsReceived(regions: List<IrisRegion>)
    fun selectRegion(position: Int)
}
