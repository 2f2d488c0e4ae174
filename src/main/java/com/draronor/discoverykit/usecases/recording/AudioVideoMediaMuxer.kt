package com.draronor.discoverykit.usecases.recording

/**
 * The muxer of the older recording path. An encoder is a device: a plain stand-in with nothing
 * to write.
 */
class AudioVideoMediaMuxer {
    fun stopRecording() {}

    fun stop() {}
}
