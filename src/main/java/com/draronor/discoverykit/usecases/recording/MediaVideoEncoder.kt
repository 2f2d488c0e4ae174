package com.draronor.discoverykit.usecases.recording

/**
 * The video track encoder of the older muxer path. An encoder is a device: a plain stand-in that
 * RecordingActivity only holds.
 */
class MediaVideoEncoder
