/*
 * Builds a timestamp-named .mp4 path inside the app's external files directory.
 */
package com.draronor.discoverykit.utils

import android.content.Context

class UrlHelper
{
    companion object
    {
        fun generateVideoFilePath(context: Context): String
        {
            // If that directory is unavailable, the prefix is empty and only a bare file name
            // remains.
            val basePath = context.getExternalFilesDir(null)?.let { "${it.absolutePath}/" } ?: ""
            return "$basePath${System.currentTimeMillis()}.mp4"
        }
    }
}
