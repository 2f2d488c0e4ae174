/*
 * Maps integer codes to authentication states and back.
 */
package com.draronor.discoverykit.model

enum class AuthStatus(val value: Int) {
    Unknown(0),
    Online(1),
    Offline(2),
    ;

    companion object {
        /**
         * Returns null for a null code or for a code matching no entry, such as 3.
         */
        fun valueOf(value: Int?): AuthStatus? {
            for (status in AuthStatus.values()) {
                if (value != null && status.value == value) {
                    return status
                }
            }
            return null
        }
    }
}
