package com.draronor.discoverykit.utils

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.MediaRecorder
import android.util.Size
import kotlin.math.abs

/**
 * The video sizes a camera can record, read from camera2. Null when no such camera is found.
 */
class Resolutions(context: Context) {
    private val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager

    fun cameraResAvailable(front: Boolean = false): List<Size>? {
        val facing = if (front) CameraCharacteristics.LENS_FACING_FRONT else CameraCharacteristics.LENS_FACING_BACK
        val id = cameraManager.cameraIdList.firstOrNull {
            cameraManager.getCameraCharacteristics(it).get(CameraCharacteristics.LENS_FACING) == facing
        } ?: return null
        return cameraManager.getCameraCharacteristics(id)
            .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
            ?.getOutputSizes(MediaRecorder::class.java)
            ?.toList()
    }

    fun camera169ResAvailable(front: Boolean = false): List<Size>? =
        cameraResAvailable(front)?.filter { it.width * 9 == it.height * 16 }
}

/**
 * The size whose width is nearest to width; null for an empty list.
 */
fun closestBy(list: List<Size>, width: Int): Size? = list.minByOrNull { abs(it.width - width) }
