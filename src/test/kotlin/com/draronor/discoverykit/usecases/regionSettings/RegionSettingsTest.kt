package com.draronor.discoverykit.usecases.regionSettings

import android.app.Application
import android.os.Looper
import com.draronor.android_sdk.TestBackend
import com.draronor.android_sdk.data.region.IrisRegionChina
import com.draronor.android_sdk.data.region.IrisRegionEurope
import com.draronor.android_sdk.data.region.IrisRegionManager
import com.draronor.android_sdk.data.region.IrisRegionUSA
import com.draronor.discoverykit.usecases.regionSettings.domain.RegionSettingsInteractorImpl
import com.draronor.discoverykit.usecases.systemCheck.domain.model.DraroNorServerSystemCheck
import com.draronor.discoverykit.usecases.systemCheck.domain.model.SystemCheckStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RegionSettingsTest {
    private val context = RuntimeEnvironment.getApplication()
    private val addresses = listOf("iris.region.usa.url", "iris.region.china.url").associateWith { System.getProperty(it) }

    private fun serverCheck(): SystemCheckStatus {
        val check = DraroNorServerSystemCheck("server", context)
        check.run().subscribe()
        val deadline = System.currentTimeMillis() + 10_000
        while (check.checkStatus == SystemCheckStatus.Unknown && System.currentTimeMillis() < deadline) Thread.sleep(20)
        return check.checkStatus
    }

    @Test
    fun theChosenRegionIsKeptAndItsServerIsChecked() {
        System.setProperty("iris.region.usa.url", TestBackend.start().url())
        System.setProperty("iris.region.china.url", "http://127.0.0.1:1")
        val interactor = RegionSettingsInteractorImpl(context)
        assertTrue(interactor.selectedRegion() is IrisRegionEurope)

        interactor.setRegion(interactor.regions()[1])
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(RegionSettingsInteractorImpl(context).selectedRegion() is IrisRegionUSA)
        assertTrue(IrisRegionManager.getInstance(context).liveCurrentRegion.value is IrisRegionUSA)
        assertEquals(SystemCheckStatus.Ok, serverCheck())

        interactor.setRegion(IrisRegionChina())
        assertEquals(SystemCheckStatus.Error, serverCheck())
    }

    /** The region manager is one per process: later tests start from Europe and the addresses surefire sets. */
    @After
    fun backToEurope() {
        IrisRegionManager.getInstance(context).setRegion(IrisRegionEurope())
        addresses.forEach { (key, value) -> if (value == null) System.clearProperty(key) else System.setProperty(key, value) }
    }
}
