package com.draronor.discoverykit.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.draronor.discoverykit.data.common.Result
import com.draronor.discoverykit.model.IrisVideo
import org.jetbrains.anko.runOnUiThread
import java.io.File

/**
 * Plays a recording in the device's video player; an encrypted one is decrypted to a copy first.
 */
object ReviewVideo {
    fun review(context: Context, video: IrisVideo) {
        if (video.isVideoEncrypted) {
            EncryptorManager().decryptVideo(video) { result ->
                if (result is Result.Ok) context.runOnUiThread { play(context, result.value) }
            }
        } else {
            play(context, video.localPath)
        }
    }

    private fun play(context: Context, path: String?) {
        val file = path?.let { File(it) }?.takeIf { it.exists() } ?: return
        context.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "video/*")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
