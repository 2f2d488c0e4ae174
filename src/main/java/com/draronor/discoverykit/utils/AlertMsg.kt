/*
 * Sealed message types for alerts; each subclass carries its text plus an optional callback to run
 * on confirmation.
 */
package com.draronor.discoverykit.utils

sealed class AlertMsg(val msg: String) {
    class ConfirmationAlertMsg(msg: String, val confirmationAction: (() -> Unit)? = null): AlertMsg(msg)
    class InputPasswordAlertMsg(msg: String, val username: String?, val confirmationAction: ((String) -> Unit)? = null): AlertMsg(msg)
}
