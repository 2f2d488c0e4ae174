package com.draronor.discoverykit.utils

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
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
        // The player reads the file through the app's FileProvider: a file:// link would be refused.
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        context.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/*")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION))
    }
}
