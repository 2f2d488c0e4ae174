package com.draronor.discoverykit.utils

import android.os.Environment
import com.draronor.discoverykit.model.IrisVideo

/**
 * Free space on the storage that holds the recordings. A recording needs [START_MB] free to start
 * and [KEEP_MB] to go on; encrypting a video writes a copy of it, so it needs its own size plus [KEEP_MB].
 */
class StorageIrisManager {

    fun megAvailable(): Long = Environment.getExternalStorageDirectory().usableSpace / (1024 * 1024)

    fun enoughStorage(starting: Boolean): Boolean = megAvailable() >= if (starting) START_MB else KEEP_MB

    fun enoughStorage(irisVideo: IrisVideo): Boolean =
        megAvailable() >= (irisVideo.file?.length() ?: 0) / (1024 * 1024) + KEEP_MB

    companion object {
        const val START_MB = 500L
        const val KEEP_MB = 100L
    }
}
