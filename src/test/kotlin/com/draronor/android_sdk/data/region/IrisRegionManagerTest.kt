package com.draronor.android_sdk.data.region

import android.app.Application
import android.os.Looper
import com.draronor.android_sdk.data.EnvironmentManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class IrisRegionManagerTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun aRegionSetIsReadBackAndChoosesTheServer() {
        assertTrue(IrisRegionManager.getInstance(context).currentRegion is IrisRegionEurope)

        IrisRegionManager.getInstance(context).setRegion(IrisRegionAustralia())
        shadowOf(Looper.getMainLooper()).idle()

        val manager = IrisRegionManager(context)
        assertTrue(manager.currentRegion is IrisRegionAustralia)
        assertTrue(manager.liveCurrentRegion.value is IrisRegionAustralia)
        System.setProperty("iris.region.australia.url", "http://127.0.0.1:1")
        assertEquals("http://127.0.0.1:1", EnvironmentManager.getInstance(context).currentEnvironment.url)
    }
}
