package com.draronor.discoverykit.usecases.regionSettings.domain

import com.draronor.android_sdk.data.region.IrisRegion

interface RegionSettingsInteractor {
    fun regions(): List<IrisRegion>
    fun setRegion(irisRegion: IrisRegion)
    fun selectedRegion(): IrisRegion
}
