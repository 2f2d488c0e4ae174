package com.draronor.android_sdk.data

import android.content.Context
import com.draronor.android_sdk.data.region.IrisRegionManager

/**
 * The backend the app talks to: production (the current region's server) or staging. The choice is
 * kept in the app's preferences.
 */
sealed class AtlasEnvironment {
    abstract val url: String
}

class ProductionEnvironment(private val context: Context) : AtlasEnvironment() {
    override val url: String
        get() = IrisRegionManager.getInstance(context).currentRegion.url
}

/** Staging: the system property iris.stg.url, when set, replaces the built-in host. */
class StgEnvironment : AtlasEnvironment() {
    override val url: String
        get() = System.getProperty("iris.stg.url") ?: "https://stg.atlas.draronor.invalid"
}

class EnvironmentManager(private val context: Context) {

    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    var currentEnvironment: AtlasEnvironment
        get() = if (prefs.getBoolean(KEY_STAGING, false)) StgEnvironment() else ProductionEnvironment(context)
        set(value) {
            prefs.edit().putBoolean(KEY_STAGING, value is StgEnvironment).apply()
        }

    companion object {
        private const val PREFS_NAME = "com.draronor.android_sdk.environment"
        private const val KEY_STAGING = "staging"

        fun getInstance(context: Context): EnvironmentManager = EnvironmentManager(context.applicationContext)
    }
}
