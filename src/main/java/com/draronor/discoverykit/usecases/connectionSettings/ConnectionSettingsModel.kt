/*
 * Keeps the selected connection environment as an integer code, 0 for production and 1 for
 * staging, and writes choices to the EnvironmentManager singleton. The init block reads the
 * current environment once and publishes its code, while setEnvironment only changes the manager.
 */
package com.draronor.discoverykit.usecases.connectionSettings

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.draronor.android_sdk.data.EnvironmentManager
import com.draronor.android_sdk.data.ProductionEnvironment
import com.draronor.android_sdk.data.StgEnvironment

class ConnectionSettingsModel(application: Application) : AndroidViewModel(application) {

    private val context: Context = getApplication<Application>().applicationContext
    val optionSelected = MutableLiveData<Int>()

    init {
        // postValue delivers the value asynchronously on the main thread; an environment of any
        // other type posts nothing.
        when (EnvironmentManager.getInstance(context).currentEnvironment) {
            is ProductionEnvironment ->
                optionSelected.postValue(0)
            is StgEnvironment ->
                optionSelected.postValue(1)
        }
    }

    /**
     * Codes other than 0 or 1 are ignored.
     */
    fun setEnvironment(option: Int) {
        if (option == 0)
            EnvironmentManager.getInstance(context).currentEnvironment =
                ProductionEnvironment(context)
        else if (option == 1)
            EnvironmentManager.getInstance(context).currentEnvironment = StgEnvironment()
    }
}
