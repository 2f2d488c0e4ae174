/*
 * Stateless static helpers over Camera2 data: each one reads the CameraManager or
 * CameraCharacteristics passed in and returns a plain value. The exception is the transform
 * helper, which writes a matrix into the given view. No state is kept between calls, so they can
 * run in any order. Several use non-null assertions on characteristic keys, so a camera lacking a
 * key throws instead of giving null.
 */
package com.draronor.discoverykit.usecases.recording.presentation.view

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.util.Range
import android.view.Surface
import android.view.WindowManager
import kotlin.math.max

class CameraGLViewExtension
{
    companion object
    {
        /**
         * Gets the ID of the camera with the given lens facing, or the first camera if none matches.
         */
        @JvmStatic
        fun getFrontFacingCameraId(cManager: CameraManager, characteristic: Int): String?
        {
            // Returns the first ID in cameraIdList order whose LENS_FACING equals the argument;
            // the return inside forEach exits the whole function.
            cManager.cameraIdList.forEach { id ->
                val cOrientation = cManager.getCameraCharacteristics(id)[CameraCharacteristics.LENS_FACING]
                if (cOrientation != null && cOrientation == characteristic) return id
            }
            // Yields null only when the device lists no cameras.
            return cManager.cameraIdList.firstOrNull()
        }

        @JvmStatic
        fun getRange(cManager: CameraManager, cameraID: String): Range<Int>?
        {
            var characteristics: CameraCharacteristics? = null
            // A CameraAccessException is caught and makes the result null.
            characteristics = try
            {
                cManager.getCameraCharacteristics(cameraID)
            }
            catch (e: CameraAccessException)
            {
                e.printStackTrace()
                return null
            }
            // Throws a NullPointerException if the camera reports no target FPS ranges.
            val ranges = characteristics!!.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES)!!
            var result: Range<Int>? = null

            // Picks the range with the lowest upper bound that still reaches the requested FPS.
            val requestedFPS = 30
            ranges.forEach { range ->
                val upper = range?.upper!!
                if (upper >= requestedFPS)
                {
                    // Keeps the first of equal uppers; e.g. ranges [15,15], [15,30], [30,30],
                    // [24,60] give [15,30], and if no upper reaches 30 the result stays null.
                    if (result == null || upper < result!!.upper)
                    {
                        result = range
                    }
                }
            }
            return result
        }

        /**
         * It returns the current facing of the camera.
         */
        @JvmStatic
        fun currentCameraFacing(cManager: CameraManager, cameraId: String): Int?
        {
            // Returns null when cameraId is not in cameraIdList or the camera reports no
            // LENS_FACING.
            return cManager.cameraIdList.firstOrNull { it == cameraId }?.let { id ->
                return cManager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING)
            } ?: return null
        }

        @JvmStatic
        fun isHardwareLevelSupported(c: CameraCharacteristics, requiredLevel: Int): Boolean
        {
            val sortedHwLevels = intArrayOf(
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY,
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_EXTERNAL,
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED,
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL,
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3
            )

            val deviceLevel = c[CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL]!!

            if (requiredLevel == deviceLevel)
            {
                return true
            }

            // Walks levels from lowest to highest, so meeting the required level before the
            // device's means the device is at or above it; e.g. required LIMITED with device FULL
            // reaches LIMITED first and gives true, while required FULL with device LIMITED stops
            // at LIMITED and gives false.
            for (sortedLevel in sortedHwLevels)
            {
                if (sortedLevel == requiredLevel)
                {
                    return true
                }
                else if (sortedLevel == deviceLevel)
                {
                    return false
                }
            }
            // Reached only when neither level appears in the list.
            return false
        }

        @JvmStatic
        fun configureTransform(context: Context, cameraGLView: CameraGLView, viewWidth: Int, viewHeight: Int) {
            val window = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

            val rotation = window.defaultDisplay.rotation
            val matrix = Matrix()
            val viewRect = RectF(0f, 0f, viewWidth.toFloat(), viewHeight.toFloat())
            // Swaps the view's width and height to match a sideways buffer.
            val bufferRect = RectF(0f, 0f, viewHeight.toFloat(), viewWidth.toFloat())
            val centerX = viewRect.centerX()
            val centerY = viewRect.centerY()
            // Only quarter turns change the matrix; at ROTATION_0 or ROTATION_180 the identity
            // matrix is applied.
            if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
                bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY())
                matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL)
                val scale = max(
                    viewHeight.toFloat() / viewHeight,
                    viewWidth.toFloat() / viewWidth
                )
                matrix.postScale(scale, scale, centerX, centerY)
                // ROTATION_90 (1) gives -90 degrees and ROTATION_270 (3) gives 90, both about the
                // view center.
                matrix.postRotate((90 * (rotation - 2)).toFloat(), centerX, centerY)
            }
            // Copies the values into the view's existing matrix instead of replacing the object.
            cameraGLView.matrix.set(matrix)
        }
    }
}
