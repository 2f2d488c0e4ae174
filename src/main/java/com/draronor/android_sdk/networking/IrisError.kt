/*
 * Throwable Error carrying an IrisErrorMessage, reporting its string value as both messages.
 */
package com.draronor.android_sdk.networking

open class IrisError(val errorMessage: IrisErrorMessage) : Error() {

    override val message: String
        get() = errorMessage.value

    override fun getLocalizedMessage(): String = errorMessage.value

}
