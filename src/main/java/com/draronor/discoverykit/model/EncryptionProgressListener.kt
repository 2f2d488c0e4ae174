package com.draronor.discoverykit.model

/**
 * Told by [IrisVideo] each time its encryption progress is set.
 */
interface EncryptionProgressListener {
    fun onEncryptionProgressChanged(progress: Int)
}
