package com.draronor.android_sdk.data.region

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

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

    /** Tells the regions that setRegion sets: each observer hears only those set after it started observing. */
    val liveCurrentRegion: LiveData<IrisRegion>
        get() = live

    fun setRegion(region: IrisRegion) {
        prefs.edit().putString(KEY_REGION, region.javaClass.simpleName).apply()
        live.postValue(region)
    }

    private fun regions() = listOf(IrisRegionEurope(), IrisRegionUSA(), IrisRegionAustralia(), IrisRegionChina())

    companion object {
        private const val PREFS_NAME = "com.draronor.android_sdk.region"
        private const val KEY_REGION = "region"
        private val live = object : MutableLiveData<IrisRegion>() {
            private var version = 0
            private val forever = HashMap<Observer<in IrisRegion>, Observer<IrisRegion>>()

            override fun setValue(value: IrisRegion) {
                version++
                super.setValue(value)
            }

            override fun observe(owner: LifecycleOwner, observer: Observer<in IrisRegion>) =
                super.observe(owner, laterOnly(observer))

            override fun observeForever(observer: Observer<in IrisRegion>) =
                super.observeForever(forever.getOrPut(observer) { laterOnly(observer) })

            override fun removeObserver(observer: Observer<in IrisRegion>) {
                val registered: Observer<in IrisRegion> = forever.remove(observer) ?: observer
                super.removeObserver(registered)
            }

            private fun laterOnly(observer: Observer<in IrisRegion>): Observer<IrisRegion> {
                val seen = version
                return Observer { if (version > seen) observer.onChanged(it) }
            }
        }

        /** The manager holds no state of its own: every instance reads the same preferences. */
        fun getInstance(context: Context): IrisRegionManager = IrisRegionManager(context.applicationContext)
    }
}
