/*
 * Option entry; a null icon clears the row image when bound.
 */
package com.draronor.discoverykit.usecases.uploadDetailOptions

import android.graphics.drawable.Drawable

data class SaveToGalleryUploadOptionAction( override val tittle: String, override val icon: Drawable?) :
    UploadOptionsAction()
