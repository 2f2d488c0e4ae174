/*
 * Data class overriding the title and icon of the option supertype.
 */
package com.draronor.discoverykit.usecases.uploadDetailOptions

import android.graphics.drawable.Drawable

data class ReviewUploadOptionAction( override val tittle: String, override val icon: Drawable?) :
    UploadOptionsAction()
