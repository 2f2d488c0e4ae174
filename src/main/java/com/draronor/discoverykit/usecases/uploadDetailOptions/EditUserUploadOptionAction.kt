/*
 * Value-compared option entry; its icon may be null, which leaves the bound row without an image.
 */
package com.draronor.discoverykit.usecases.uploadDetailOptions

import android.graphics.drawable.Drawable

data class EditUserUploadOptionAction( override val tittle: String, override val icon: Drawable?) :
    UploadOptionsAction()
