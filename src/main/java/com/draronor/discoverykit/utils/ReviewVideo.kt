package com.draronor.discoverykit.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.draronor.discoverykit.model.IrisVideo
import java.io.File

/**
 * Plays a recording in the device's video player.
 */
object ReviewVideo {
    fun review(context: Context, video: IrisVideo) {
        val file = video.localPath?.let { File(it) }
        if (file == null || !file.exists() || video.isVideoEncrypted) {
            Toast.makeText(context, "The video can't be reviewed", Toast.LENGTH_LONG).show()
            return
        }
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(Uri.fromFile(file), "video/*")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
