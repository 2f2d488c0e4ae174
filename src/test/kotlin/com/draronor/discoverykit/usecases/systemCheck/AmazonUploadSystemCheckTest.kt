package com.draronor.discoverykit.usecases.systemCheck

import android.app.Application
import android.os.Looper
import com.draronor.android_sdk.TestBackend
import com.draronor.discoverykit.application.DraroNorApplication
import com.draronor.discoverykit.usecases.systemCheck.domain.model.AmazonUploadSystemCheck
import com.draronor.discoverykit.usecases.systemCheck.domain.model.SystemCheckStatus
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AmazonUploadSystemCheckTest {

    @Test
    fun theSampleVideoIsUploadedToTheEndpointTheBackendGives() {
        TestBackend.start()
        val context = RuntimeEnvironment.getApplication()
        DraroNorApplication.appContext = context
        val check = AmazonUploadSystemCheck("upload", context)
        check.run().subscribe()
        val deadline = System.currentTimeMillis() + 20_000
        while (check.checkStatus == SystemCheckStatus.Unknown && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(SystemCheckStatus.Ok, check.checkStatus)
    }
}
