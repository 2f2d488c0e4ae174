/*
 * Holds a media frame width, height and frame rate.
 */
package com.draronor.discoverykit.usecases.recording

data class MediaConfig(val width: Int, val height: Int, val fps: Int)
