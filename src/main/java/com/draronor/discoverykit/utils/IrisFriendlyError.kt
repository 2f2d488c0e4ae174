package com.draronor.discoverykit.utils

import com.draronor.android_sdk.networking.IrisError
import com.draronor.android_sdk.networking.IrisErrorMessage
import com.draronor.discoverykit.data.errorText

class IrisFriendlyError(errorMessage: IrisErrorMessage) : IrisError(errorMessage) {
    /**
     * Both message accessors return the errorText text, so either one shows the same result.
     */
    override fun getLocalizedMessage(): String = errorMessage.errorText
    override val message: String
        get() = errorMessage.errorText
}
