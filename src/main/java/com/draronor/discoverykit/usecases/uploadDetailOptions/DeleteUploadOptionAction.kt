/*
 * Option entry with a title and nullable icon; equality compares both fields.
 */
package com.draronor.discoverykit.usecases.uploadDetailOptions

import android.graphics.drawable.Drawable

data class DeleteUploadOptionAction( override val tittle: String, override val icon: Drawable?) :
    UploadOptionsAction()
