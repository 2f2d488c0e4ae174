package com.draronor.discoverykit.usecases.login

import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.draronor.android_sdk.data.region.IrisRegionEurope
import com.draronor.android_sdk.data.region.IrisRegionManager
import com.draronor.android_sdk.data.region.IrisRegionUSA
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginViewModelTest {

    @Test
    fun theLoginViewHearsARegionChangeOnceAndNoMoreOnceCleared() {
        val app = RuntimeEnvironment.getApplication()
        val store = ViewModelStore()
        val viewModel = ViewModelProvider(store, ViewModelProvider.AndroidViewModelFactory(app)).get(LoginViewModel::class.java)
        val names = viewModel.regionName.test()
        val regions = IrisRegionManager.getInstance(app)

        viewModel.onViewCreated(null)
        viewModel.onViewCreated(null) // the view is made again, as on coming back from the region screen
        regions.setRegion(IrisRegionUSA())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3, names.valueCount())

        store.clear() // the login screen is gone
        regions.setRegion(IrisRegionEurope())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3, names.valueCount())
    }
}
