package com.draronor.discoverykit.utils

import org.jboss.aerogear.security.otp.Totp

class GauthGenerator {

    companion object {
        /**
         * Calls within the same time step return the same code.
         */
        fun generateGauth(): String {
            val secretKey = "YOUR_TOTP_SECRET"

            return Totp(secretKey).now()
        }
    }
}
