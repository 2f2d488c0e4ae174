package com.draronor.discoverykit.data

import android.app.Application
import com.draronor.android_sdk.TestBackend
import com.draronor.android_sdk.data.authorizePrimary.AuthorizePrimaryResponse
import com.draronor.android_sdk.data.reflectionInfo.IrisReflectionInfo
import com.draronor.android_sdk.data.reflectionInfo.ReflectionStatus
import com.draronor.android_sdk.data.reflectionInfo.VideoPrepState
import com.draronor.discoverykit.application.DraroNorApplication
import com.draronor.discoverykit.data.common.Result
import com.draronor.discoverykit.data.login.LoginManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.cryptonode.jncryptor.AES256JNCryptorOutputStream
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class IrisReflectionManagerTest {
    private val context = RuntimeEnvironment.getApplication()

    /** Waits for a callback the manager delivers on the main thread. */
    private fun <T> await(call: ((T) -> Unit) -> Unit): T {
        val latch = CountDownLatch(1)
        var result: T? = null
        call { result = it; latch.countDown() }
        repeat(500) { if (!latch.await(20, TimeUnit.MILLISECONDS)) shadowOf(context.mainLooper).idle() }
        return result!!
    }

    @Test
    fun aReflectionIsCreatedAuthorizedConfirmedAndCheckedAgainstItsHash() {
        TestBackend.start()
        DraroNorApplication.appContext = context
        val manager = IrisReflectionManager(context)
        val video = runBlocking(Dispatchers.IO) {
            IrisVideoDataManager(context).new().also { video ->
                video.reflection = IrisReflectionDataManager(context).new(video)
                video.reflection!!.user = (LoginManager(context).login2("demo-user", "PASSWORD_PLACEHOLDER") as Result.Ok).value
            }
        }
        video.reflection!!.reflectionId = runBlocking { manager.createReflection(video) as Result.Ok }.value.reflection.id

        val upload = await<Result<AuthorizePrimaryResponse, Error>> { manager.uploadVideo(video, it) } as Result.Ok
        val plain = "plain video bytes".toByteArray()
        video.encryptionKey = "abcdefghijklmnopqrstuvwxyzabcdef"
        video.sha256 = MessageDigest.getInstance("SHA-256").digest(plain).joinToString("") { "%02x".format(it) }
        val parameters = upload.value.upload.parameters
        val objectFile = File("target/s3/${parameters.bucket}/${video.awsDetails!!.uploadKey}")
        objectFile.parentFile!!.mkdirs()
        AES256JNCryptorOutputStream(objectFile.outputStream(), video.encryptionKey!!.toCharArray()).use { it.write(plain) }
        runBlocking { manager.completed(video) as Result.Ok }

        val info = await<Result<IrisReflectionInfo, Error>> { manager.reflectionInfo(video.reflection!!, it) } as Result.Ok
        assertEquals(ReflectionStatus.HASH_MATCH, info.value.reflectionStatus.status)
        assertEquals(VideoPrepState.READY, info.value.reflectionStatus.prepState)

        AES256JNCryptorOutputStream(objectFile.outputStream(), video.encryptionKey!!.toCharArray()).use { it.write("other".toByteArray()) }
        val changed = await<Result<IrisReflectionInfo, Error>> { manager.reflectionInfo(video.reflection!!, it) } as Result.Ok
        assertEquals(ReflectionStatus.HASH_MISS_MATCH, changed.value.reflectionStatus.status)
    }
}
