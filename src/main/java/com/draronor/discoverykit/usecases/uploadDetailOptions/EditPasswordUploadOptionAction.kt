/*
 * Option entry whose equality, hash and copy come from title plus icon.
 */
package com.draronor.discoverykit.usecases.uploadDetailOptions

import android.graphics.drawable.Drawable

data class EditPasswordUploadOptionAction( override val tittle: String, override val icon: Drawable?) :
    UploadOptionsAction()
