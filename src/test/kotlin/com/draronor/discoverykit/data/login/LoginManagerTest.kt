package com.draronor.discoverykit.data.login

import android.app.Application
import com.draronor.android_sdk.TestBackend
import com.draronor.android_sdk.networking.IrisError
import com.draronor.android_sdk.networking.IrisErrorMessage
import com.draronor.discoverykit.R
import com.draronor.discoverykit.application.DraroNorApplication
import com.draronor.discoverykit.data.IrisUserDataManager
import com.draronor.discoverykit.data.common.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LoginManagerTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestBackend.start()
        DraroNorApplication.appContext = context
    }

    @Test
    // off the main thread, as the app calls it (Room refuses the main thread); the database outlives a test, and no
    // other test stores "teacher"
    fun login2StoresTheUserAndMapsAWrongPassword() = runBlocking(Dispatchers.IO) {
        val manager = LoginManager(context)

        val wrong = manager.login2("teacher", "wrong") as Result.Err
        assertEquals(IrisErrorMessage.INVALID_LOGIN, (wrong.error as IrisError).errorMessage)
        assertEquals(context.getString(R.string.iris_error_invalid_login), wrong.error.message)
        assertNull(IrisUserDataManager(context).userBy("teacher"))

        val user = (manager.login2("teacher", "lesson-2024") as Result.Ok).value
        assertNotNull(user.authorizationKey)
        val stored = IrisUserDataManager(context).userBy("teacher")!!
        assertEquals(2, stored.userId)
        assertEquals("lesson-2024", stored.password)
    }
}
