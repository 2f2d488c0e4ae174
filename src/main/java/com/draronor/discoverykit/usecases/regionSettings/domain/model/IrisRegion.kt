/*
 * Gives each `IrisRegion` subtype a localized display name, read from string resources through the
 * application context.
 */
package com.draronor.discoverykit.usecases.regionSettings.domain.model

import com.draronor.android_sdk.data.region.IrisRegion
import com.draronor.android_sdk.data.region.IrisRegionAustralia
import com.draronor.android_sdk.data.region.IrisRegionChina
import com.draronor.android_sdk.data.region.IrisRegionEurope
import com.draronor.android_sdk.data.region.IrisRegionUSA
import com.draronor.discoverykit.R
import com.draronor.discoverykit.application.DraroNorApplication

/**
 * As a `when` expression with no `else`, this compiles only while these four branches cover every
 * `IrisRegion` subtype. A new subtype therefore needs a new branch here.
 */
fun IrisRegion.getName() = when(this){
        is IrisRegionUSA -> this.name
        is IrisRegionEurope -> this.name
        is IrisRegionAustralia -> this.name
        is IrisRegionChina -> this.name
    }

/**
 * Resolved on every access, so the name follows the application context's current resources. USA
 * uses the North America string and Australia the Oceania string.
 */
val IrisRegionUSA.name: String
    get() = DraroNorApplication.appContext.getString(R.string.region_northamerica)

val IrisRegionEurope.name: String
    get() = DraroNorApplication.appContext.getString(R.string.region_europe)

val IrisRegionAustralia.name: String
    get() = DraroNorApplication.appContext.getString(R.string.region_oceania)

val IrisRegionChina.name: String
    get() = DraroNorApplication.appContext.getString(R.string.region_china)
