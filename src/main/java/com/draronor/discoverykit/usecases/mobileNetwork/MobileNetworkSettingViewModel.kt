/*
 * Seeds checked from the manager's switch and pushes every later value back to it through
 * observeForever. observeForever also delivers the seed once, so the starting value is stored
 * again.
 */
package com.draronor.discoverykit.usecases.mobileNetwork

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

class MobileNetworkSettingViewModel(application: Application): AndroidViewModel(application) {

    val checked = MutableLiveData<Boolean>()

    init {
        checked.value = MobileNetworkManager.getInstance().isMobileNetworkEnabled

        checked.observeForever {
            MobileNetworkManager.getInstance().isMobileNetworkEnabled = it
        }

    }
}
