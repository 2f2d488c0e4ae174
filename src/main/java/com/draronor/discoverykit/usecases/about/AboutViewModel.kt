package com.draronor.discoverykit.usecases.about

import android.app.Application
import android.os.Build
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

class AboutViewModel(application: Application) : AndroidViewModel(application) {
    private val _itemsLiveData: MutableLiveData<List<AboutItem>> = MutableLiveData()

    init {
        // Beta builds also show the build number
        val version: String = if ("production" == "beta") {
            "2.1.12(86)"
        } else {
            "2.1.12"
        }

        // postValue hands the list to the main thread later, so items can still be empty straight
        // after construction.
        _itemsLiveData.postValue(
            listOf<AboutItem>(
                AboutItem.Name(application.baseContext, detail = Build.MANUFACTURER),
                AboutItem.Model(application.baseContext, detail = Build.MODEL),
                AboutItem.AppVersion(application.baseContext, detail = version)
            )
        )

    }

    val items: LiveData<List<AboutItem>>
        get() = _itemsLiveData
}
