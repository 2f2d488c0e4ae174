/*
 * Option entry holding a display title and a possibly null icon.
 */
package com.draronor.discoverykit.usecases.uploadDetailOptions

import android.graphics.drawable.Drawable

data class RetryUploadOptionAction(override val tittle: String, override val icon: Drawable?) :
    UploadOptionsAction()
