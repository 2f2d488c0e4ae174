/*
 * Common shape of every upload option: a title and an optional icon.
 */
package com.draronor.discoverykit.usecases.uploadDetailOptions

import android.graphics.drawable.Drawable

sealed class  UploadOptionsAction{

    abstract val tittle: String
    abstract val icon: Drawable?

}
