package com.draronor.android_sdk.data.region

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * The chosen region, kept in the app's preferences. All instances share one live value.
 */
class IrisRegionManager(context: Context) {

    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    val currentRegion: IrisRegion
        get() {
            val stored = prefs.getString(KEY_REGION, null)
            return regions().firstOrNull { it.javaClass.simpleName == stored } ?: IrisRegionEurope()
        }

    val liveCurrentRegion: LiveData<IrisRegion>
        get() {
            if (live.value == null) live.postValue(currentRegion)
            return live
        }

    fun setRegion(region: IrisRegion) {
        prefs.edit().putString(KEY_REGION, region.javaClass.simpleName).apply()
        live.postValue(region)
    }

    private fun regions() = listOf(IrisRegionEurope(), IrisRegionUSA(), IrisRegionAustralia(), IrisRegionChina())

    companion object {
        private const val PREFS_NAME = "com.draronor.android_sdk.region"
        private const val KEY_REGION = "region"
        private val live = MutableLiveData<IrisRegion>()

        /** The manager holds no state of its own: every instance reads the same preferences. */
        fun getInstance(context: Context): IrisRegionManager = IrisRegionManager(context.applicationContext)
    }
}
