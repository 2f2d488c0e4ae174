package com.draronor.discoverykit.utils

import android.content.Context
import android.graphics.Typeface
import android.util.Log

class TypefaceUtil {
    /**
     * Replaces the system typeface named defaultFontName ("SERIF", "MONOSPACE"...) with the font
     * in assets, so themes that ask for that family get it.
     */
    fun overridefonts(context: Context, defaultFontName: String, customFontFileNameInAssets: String) {
        try {
            val customTypeface = Typeface.createFromAsset(context.assets, customFontFileNameInAssets)
            val field = Typeface::class.java.getDeclaredField(defaultFontName)
            field.isAccessible = true
            field.set(null, customTypeface)
        } catch (e: Exception) {
            Log.e("TypefaceUtil", "Can not set custom font $customFontFileNameInAssets instead of $defaultFontName", e)
        }
    }
}
