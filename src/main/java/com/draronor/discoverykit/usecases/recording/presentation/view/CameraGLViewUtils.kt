/*
 * Maps a VideoQuality setting to a CamcorderProfile and to a size picked by width band, falling
 * back from HIGH to MEDIUM to LOW when nothing fits. It also adds helpers for CameraGLView and
 * Size; JvmName exposes them to Java as CameraGLViewUtils.
 */
@file:JvmName("CameraGLViewUtils")

package com.draronor.discoverykit.usecases.recording.presentation.view

import android.media.CamcorderProfile
import android.util.Size
import com.draronor.android_sdk.data.login.VideoQuality

/**
 * Bands are inclusive and overlap at 700 and 1280, so a width of 1280 counts as both medium and
 * high.
 */
internal val lowRange = 0..700

internal val mediumRange = 700..1280

internal val highRange = 1280..2000

/**
 * Cam profile based on quality setting.
 */
internal fun VideoQuality.camProfile(): CamcorderProfile
{
    var camProfile: CamcorderProfile
    when (this)
    {
        VideoQuality.LOW ->
        {
            try
            {
                // A failing call falls back to QUALITY_LOW; an exception from that call
                // propagates.
                camProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_QVGA)
            }
            catch (e: Exception)
            {
                camProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW)
            }
        }
        VideoQuality.MEDIUM ->
        {
            try
            {
                camProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P)
            }
            catch (e: Exception)
            {
                camProfile = VideoQuality.LOW.camProfile()
            }
        }
        VideoQuality.HIGH ->
        {
            try
            {
                camProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P)
            }
            catch (e: Exception)
            {
                camProfile = VideoQuality.MEDIUM.camProfile()
            }
        }
    }
    return camProfile
}

internal fun VideoQuality.size(sizes: List<Size>): Size?
{
    if (sizes.isEmpty())
    {
        return null
    }

    var size: Size? = null
    when (this)
    {
        VideoQuality.LOW ->
        {
            // The result depends on list order: widths [1920, 1280, 640, 320] give 320 for LOW,
            // 1280 for MEDIUM and 1920 for HIGH.
            size = sizes.lastOrNull { it.width in lowRange } ?: sizes.firstOrNull()
        }
        VideoQuality.MEDIUM ->
        {
            size = sizes.firstOrNull { it.width in mediumRange } ?: VideoQuality.LOW.size(sizes)
        }
        VideoQuality.HIGH ->
        {
            size = sizes.firstOrNull { it.width in highRange } ?: VideoQuality.MEDIUM.size(sizes)
        }
    }

    return size
}

internal fun VideoQuality.maxSize(sizes: List<Size>): Size?
{
    if (sizes.isEmpty())
    {
        return null
    }

    var size: Size? = null
    when (this)
    {
        VideoQuality.LOW ->
        {
            size = sizes.lastOrNull { it.width in lowRange } ?: sizes.firstOrNull()
        }
        VideoQuality.MEDIUM ->
        {
            // Takes the last match in the band, but the fallbacks call size and use its choice;
            // with [1920, 1280, 640, 320], HIGH gives 1280 here.
            size = sizes.lastOrNull { it.width in mediumRange } ?: VideoQuality.LOW.size(sizes)
        }
        VideoQuality.HIGH ->
        {
            size = sizes.lastOrNull { it.width in highRange } ?: VideoQuality.MEDIUM.size(sizes)
        }
    }

    return size
}

/**
 * Sets the anonymised mode of the [CameraGLView].
 */
fun CameraGLView.setAnonymisedMode(anonymised: Boolean)
{
    this.mIsAnonymised = anonymised
    // Sets the flag and the renderer together so both hold the same value.
    this.mRenderer.setAnonymised(anonymised)
}

/**
 * Returns true when the size has a 16:9 aspect ratio, false otherwise.
 */
internal fun Size.is169Resolution(): Boolean
{
    // Integer division truncates: 1920x1080 gives 17280/1920 = 9, so true, and 640x480 gives 12,
    // so false; a zero width throws ArithmeticException.
    return (height * 16 / width == 9)
}
