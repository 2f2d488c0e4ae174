/*
 * Data class pairing an option title with a nullable icon drawable.
 */
package com.draronor.discoverykit.usecases.uploadDetailOptions

import android.graphics.drawable.Drawable

data class DiagnoseUploadOptionAction(override val tittle: String, override val icon: Drawable?) :
    UploadOptionsAction()
