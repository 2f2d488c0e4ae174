package com.draronor.discoverykit.utils

import com.draronor.discoverykit.data.common.Result
import com.draronor.discoverykit.model.IrisVideo
import com.draronor.discoverykit.model.UploadStatus
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class EncryptorManagerTest {

    private fun video(path: String) =
        IrisVideo(path, null, 1, null, true, "hash", null, null, null, null, null, 0, null)

    @Test
    fun encryptionThenDecryptionGivesBackTheRecording() = runBlocking {
        val file = File(Files.createTempDirectory("rec").toFile(), "clip.mp4").apply { writeText("recorded frames") }
        val video = video(file.path)

        val result = EncryptorManager().encryptVideo(video)

        assertTrue(result is Result.Ok)
        assertTrue(video.isVideoEncrypted)
        assertTrue(file.readText() != "recorded frames")
        var decrypted: Result<String, Error>? = null
        EncryptorManager().decryptVideo(video) { decrypted = it }
        // decryptVideo works in the background.
        repeat(100) { if (decrypted == null) Thread.sleep(20) }
        assertEquals("recorded frames", File((decrypted as Result.Ok).value).readText())
    }

    @Test
    fun aFailedEncryptionLetsTheQueueSetTheStatusAgain() = runBlocking {
        val video = video(File(Files.createTempDirectory("rec").toFile(), "missing.mp4").path)

        val result = EncryptorManager().encryptVideo(video)

        assertTrue(result is Result.Err)
        video.uploadStatus = UploadStatus.error
        assertEquals(UploadStatus.error, video.uploadStatus)
    }

    @Test
    fun aDamagedRecordingFailsToDecryptAndLeavesNoCopy() = runBlocking {
        val file = File(Files.createTempDirectory("rec").toFile(), "clip.mp4").apply { writeText("recorded frames") }
        val video = video(file.path)
        EncryptorManager().encryptVideo(video)
        // The encrypted recording loses its last bytes, as a write cut short would leave it.
        file.writeBytes(file.readBytes().copyOf(file.length().toInt() - 10))

        var decrypted: Result<String, Error>? = null
        EncryptorManager().decryptVideo(video) { decrypted = it }
        repeat(100) { if (decrypted == null) Thread.sleep(20) }
        assertTrue(decrypted is Result.Err)
        assertFalse(File(file.path + EncryptorManager.decryptedFileExtension).exists())
    }
}
