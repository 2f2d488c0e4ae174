package com.draronor.discoverykit.data

import android.app.Application
import com.draronor.android_sdk.TestBackend
import com.draronor.discoverykit.model.IrisUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RxApiTest {
    private val rxApi = RxApi(RuntimeEnvironment.getApplication())

    @Before
    fun setUp() {
        TestBackend.start()
    }

    private fun user(password: String) = IrisUser(
        userId = null, idLocal = null, username = "teacher", firstName = null, lastName = null, password = password,
        authStatusdb = null, organizationId = null, lessonCodeSetting = null, anonymisedRequired = false
    )

    @Test
    fun authenticateGivesTheLoginOrAnError() {
        val login = rxApi.authenticate(user("lesson-2024")).blockingFirst().login
        assertEquals(2, login.user.userId)
        assertNotNull(login.authorization.authorizationKey)

        val error = rxApi.authenticate(user("wrong")).materialize().blockingFirst().error
        assertEquals("Error authorizing upload", error!!.message)
    }
}
