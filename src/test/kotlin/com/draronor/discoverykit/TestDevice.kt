package com.draronor.discoverykit

import android.hardware.Camera
import android.media.CamcorderProfile
import org.robolectric.shadows.ShadowCamcorderProfile
import org.robolectric.shadows.ShadowCamera

/** The device the app runs on under Robolectric: a back camera with the usual camcorder profiles. */
object TestDevice {
    fun backCamera() {
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        for ((quality, width, height) in listOf(Triple(CamcorderProfile.QUALITY_LOW, 320, 240), Triple(CamcorderProfile.QUALITY_QVGA, 320, 240),
                Triple(CamcorderProfile.QUALITY_480P, 720, 480), Triple(CamcorderProfile.QUALITY_720P, 1280, 720))) {
            ShadowCamcorderProfile.addProfile(0, quality, ShadowCamcorderProfile.createProfile(
                    30, quality, 2, 2, 5_000_000, 30, width, height, 3, 96_000, 44_100, 1))
        }
    }
}
