package com.draronor.discoverykit.managers

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import com.draronor.android_sdk.data.region.IrisRegion
import com.draronor.android_sdk.data.region.IrisRegionAustralia
import com.draronor.android_sdk.data.region.IrisRegionChina
import com.draronor.android_sdk.data.region.IrisRegionEurope
import com.draronor.android_sdk.data.region.IrisRegionUSA

/**
 * Finds the device's region from its last known location and hands it to the delegate.
 */
class Location(private val context: Context, private val delegate: LocationDelegate?) {

    fun locationPermissionsOk() = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        .any { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }

    /**
     * Does nothing without a location permission or a known location.
     */
    @SuppressLint("MissingPermission")
    fun startUpdatingLocation() {
        if (!locationPermissionsOk()) return
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val location = manager.getProviders(true)
            .mapNotNull { manager.getLastKnownLocation(it) }
            .maxByOrNull { it.time } ?: return
        delegate?.regionReceived(region(location.latitude, location.longitude))
    }

    // The Americas are served from the USA, East Asia from China, Oceania from Australia, the rest from Europe.
    private fun region(latitude: Double, longitude: Double): IrisRegion = when {
        longitude < -30 -> IrisRegionUSA()
        latitude < -10 && longitude > 100 -> IrisRegionAustralia()
        latitude > 18 && longitude in 73.0..135.0 -> IrisRegionChina()
        else -> IrisRegionEurope()
    }
}
