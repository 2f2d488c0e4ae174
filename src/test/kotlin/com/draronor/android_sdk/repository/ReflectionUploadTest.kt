package com.draronor.android_sdk.repository

import android.app.Application
import com.draronor.android_sdk.TestBackend
import com.draronor.android_sdk.data.AtlasAPIBuilder
import com.draronor.android_sdk.data.authorizePrimary.AuthorizePrimaryRequest
import com.draronor.android_sdk.data.login.IrisLoginRequest
import com.draronor.android_sdk.data.reflectionInfo.ReflectionStatus
import com.draronor.android_sdk.data.reflectionInfo.VideoPrepState
import com.draronor.android_sdk.model.UploadMetadata
import com.draronor.android_sdk.networking.ResponseHandler
import kotlinx.coroutines.runBlocking
import org.cryptonode.jncryptor.AES256JNCryptorOutputStream
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ReflectionUploadTest {

    @Test
    fun aConfirmedUploadIsCheckedAgainstItsHash() = runBlocking {
        TestBackend.start()
        val api = AtlasAPIBuilder.getInstance(RuntimeEnvironment.getApplication()).api()
        val auth = AuthRepository(api, ResponseHandler())
        val key = auth.login(IrisLoginRequest("demo-user", "PASSWORD_PLACEHOLDER"), false).data!!.login.authorization.authorizationKey

        val reflections = ReflectionsRepository(api, ResponseHandler())
        val first = reflections.createReflection(key, UUID.randomUUID().toString(), "2026/01/02", "09:30", "10:15", "Lesson", null).data!!
        val second = reflections.createReflection(key, UUID.randomUUID().toString(), "2026/01/02", "11:00", "11:40", "Lesson 2", null).data!!
        assertEquals(first.reflection.id + 1, second.reflection.id)

        val upload = auth.primaryAuth(
            AuthorizePrimaryRequest(second.reflection.id, null, UploadMetadata("android", "2.1.12 (86)", "15"), "2.1.12"),
            key, "2.1.12", "2.1.12", AuthRepository.mobileApiKey, null, null
        ).data!!.upload
        val video = "plain video bytes".toByteArray()
        val password = "abcdefghijklmnopqrstuvwxyzabcdef"
        val objectFile = File("target/s3/${upload.parameters.bucket}/${upload.parameters.objectNamePrefix}/1234567890_part_1.mov")
        objectFile.parentFile!!.mkdirs()
        AES256JNCryptorOutputStream(objectFile.outputStream(), password.toCharArray()).use { it.write(video) }
        val sha256 = MessageDigest.getInstance("SHA-256").digest(video).joinToString("") { "%02x".format(it) }

        api.confirmationUploadCoroutine(
            AuthRepository.mobileApiKey, key, sha256, "2.1.12",
            Base64.getEncoder().encodeToString(password.toByteArray()), upload.vmk
        )
        val info = api.reflectionInfo(second.reflection.id.toString(), AuthRepository.mobileApiKey, key).execute().body()!!
        assertEquals(ReflectionStatus.HASH_MATCH, info.reflectionStatus.status)
        assertEquals(VideoPrepState.READY, info.reflectionStatus.prepState)

        AES256JNCryptorOutputStream(objectFile.outputStream(), password.toCharArray()).use { it.write("other".toByteArray()) }
        val changed = api.reflectionInfo(second.reflection.id.toString(), AuthRepository.mobileApiKey, key).execute().body()!!
        assertEquals(ReflectionStatus.HASH_MISS_MATCH, changed.reflectionStatus.status)
    }
}
