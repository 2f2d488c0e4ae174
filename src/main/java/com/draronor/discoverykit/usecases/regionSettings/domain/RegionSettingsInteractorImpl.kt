/*
 * Provides the region-settings screen with its fixed choice of regions. Reading and changing the
 * active region are handed off to the `IrisRegionManager` instance obtained from the context.
 */
package com.draronor.discoverykit.usecases.regionSettings.domain

import android.content.Context
import com.draronor.android_sdk.data.region.IrisRegion
import com.draronor.android_sdk.data.region.IrisRegionAustralia
import com.draronor.android_sdk.data.region.IrisRegionChina
import com.draronor.android_sdk.data.region.IrisRegionEurope
import com.draronor.android_sdk.data.region.IrisRegionManager
import com.draronor.android_sdk.data.region.IrisRegionUSA

class RegionSettingsInteractorImpl(context: Context) : RegionSettingsInteractor {
    private val irisRegionManager = IrisRegionManager.getInstance(context)

    /**
     * Returns new instances on every call, always in the order Europe, USA, Australia, China.
     */
    override fun regions(): List<IrisRegion> {
        return arrayListOf(
            IrisRegionEurope(),
            IrisRegionUSA(),
            IrisRegionAustralia(),
            IrisRegionChina()
        )
    }

    override fun setRegion(irisRegion: IrisRegion){
        irisRegionManager.setRegion(irisRegion)
    }

    /**
     * Reflects whatever the manager holds, including a region stored through `setRegion`.
     */
    override fun selectedRegion(): IrisRegion {
        return irisRegionManager.currentRegion
    }
}
