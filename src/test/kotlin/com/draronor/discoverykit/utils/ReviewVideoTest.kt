package com.draronor.discoverykit.utils

import android.content.Intent
import android.os.Looper
import com.draronor.discoverykit.model.IrisVideo
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ReviewVideoTest {
    @Test
    fun anEncryptedRecordingIsPlayedFromADecryptedCopy() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        val file = File(app.getExternalFilesDir(null), "clip.mp4").apply { writeText("recorded frames") }
        val video = IrisVideo(file.path, null, 1, null, true, "hash", null, null, null, null, null, 0, null)
        EncryptorManager().encryptVideo(video)

        ReviewVideo.review(app, video)
        var played: Intent? = null
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            played = played ?: shadowOf(app).nextStartedActivity
            if (played == null) Thread.sleep(20)
        }

        assertEquals(Intent.ACTION_VIEW, played!!.action)
        assertEquals("recorded frames", app.contentResolver.openInputStream(played!!.data!!)!!.reader().readText())
    }
}
