package com.draronor.discoverykit.usecases.systemCheck

import android.app.Application
import android.os.Looper
import com.draronor.android_sdk.TestBackend
import com.draronor.discoverykit.Screens
import com.draronor.discoverykit.application.DraroNorApplication
import com.draronor.discoverykit.data.login.LoginManager
import com.draronor.discoverykit.usecases.systemCheck.domain.model.AmazonUploadSystemCheck
import com.draronor.discoverykit.usecases.systemCheck.domain.model.SystemCheckStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AmazonUploadSystemCheckTest {

    private fun runCheck(): AmazonUploadSystemCheck {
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
        return check
    }

    @Test
    fun theSampleVideoIsUploadedToTheEndpointTheBackendGives() {
        assertEquals(SystemCheckStatus.Ok, runCheck().checkStatus)
    }

    @Test
    fun aProfileAlreadyOnTheDeviceOutlastsTheCheck() {
        TestBackend.start()
        val loginManager = LoginManager(RuntimeEnvironment.getApplication())
        runBlocking(Dispatchers.IO) { loginManager.login2("demo-user", "PASSWORD_PLACEHOLDER") }
        val check = runCheck()
        assertEquals(SystemCheckStatus.Ok, check.checkStatus)
        assertTrue(runBlocking { loginManager.userDataManager.userExist("demo-user") })

        check.clean() // as leaving the system check does; it deletes in the background
        assertFalse(Screens.idleUntil(2) { runBlocking { !loginManager.userDataManager.userExist("demo-user") } })
    }
}
