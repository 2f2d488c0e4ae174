/*
 * Option entry holding a title and nullable icon, compared by value.
 */
package com.draronor.discoverykit.usecases.uploadDetailOptions

import android.graphics.drawable.Drawable

data class CreateNewReflectionUploadOptionAction( override val tittle: String, override val icon: Drawable?) :
    UploadOptionsAction()
