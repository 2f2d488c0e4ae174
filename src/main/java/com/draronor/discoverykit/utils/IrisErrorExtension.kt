/*
 * Wraps an IrisError's message in an IrisFriendlyError for display.
 */
package com.draronor.discoverykit.utils

import com.draronor.android_sdk.networking.IrisError

val IrisError.friendlyError: Error
    get() = IrisFriendlyError(errorMessage)
