package com.draronor.discoverykit.model

interface EncryptionProgressListener {
    fun onEncryptionProgressChanged(progress: Int)
}
