package com.draronor.android_sdk.repository

import android.app.Application
import com.draronor.android_sdk.TestBackend
import com.draronor.android_sdk.data.AtlasAPIBuilder
import com.draronor.android_sdk.data.login.IrisLoginRequest
import com.draronor.android_sdk.data.login.VideoQuality
import com.draronor.android_sdk.networking.IrisErrorMessage
import com.draronor.android_sdk.networking.ResponseHandler
import com.draronor.android_sdk.networking.Status
import kotlinx.coroutines.runBlocking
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
class AuthRepositoryTest {
    private lateinit var repository: AuthRepository

    @Before
    fun setUp() {
        TestBackend.start()
        repository = AuthRepository(AtlasAPIBuilder.getInstance(RuntimeEnvironment.getApplication()).api(), ResponseHandler())
    }

    @Test
    fun loginAnswersTheUserAndAWrongPasswordTheServersError() = runBlocking {
        val ok = repository.login(IrisLoginRequest("demo-user", "PASSWORD_PLACEHOLDER"), false)
        assertEquals(Status.SUCCESS, ok.status)
        assertEquals(1, ok.data!!.login.user.userId)
        assertNotNull(ok.data!!.login.authorization.authorizationKey)
        assertEquals(VideoQuality.HIGH, ok.data!!.login.settings.maxVideoQuality)

        val wrong = repository.login(IrisLoginRequest("demo-user", "wrong"), false)
        assertEquals(Status.ERROR, wrong.status)
        assertEquals(IrisErrorMessage.INVALID_LOGIN, wrong.irisError!!.errorMessage)
    }
}
