/*
 * Builds the fixed list of three about rows once, at construction, and exposes it read-only
 * through items. The rows hold the device manufacturer, the device model and the app version.
 */
package com.draronor.discoverykit.usecases.about

import android.app.Application
import android.os.Build
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.draronor.discoverykit.BuildConfig

class AboutViewModel(application: Application) : AndroidViewModel(application) {
    private val _itemsLiveData: MutableLiveData<List<AboutItem>> = MutableLiveData()

    init {
        // Beta builds also show the build number
        val version: String = if (BuildConfig.FLAVOR == "beta") {
            "${BuildConfig.VERSION_NAME}(${BuildConfig.VERSION_CODE})"
        } else {
            BuildConfig.VERSION_NAME
        }

        // postValue sets the list on the main thread later, and observers that register afterwards
        // still get it.
        _itemsLiveData.postValue(
            listOf<AboutItem>(
                AboutItem.Name(application.baseContext, detail = Build.MANUFACTURER),
                AboutItem.Model(application.baseContext, detail = Build.MODEL),
                AboutItem.AppVersion(application.baseContext, detail = version)
            )
        )

    }

    /**
     * Exposed as LiveData so observers cannot change the list.
     */
    val items: LiveData<List<AboutItem>>
        get() = _itemsLiveData
}
