package com.draronor.discoverykit.utils

import org.jboss.aerogear.security.otp.Totp

class GauthGenerator {

    companion object {
        /**
         * Calls within the same time step return the same code. The base32 secret belongs to the
         * deployment: the setting iris.admin.secret gives it.
         */
        fun generateGauth(): String {
            val secretKey = System.getProperty("iris.admin.secret") ?: "YOUR_TOTP_SECRET"

            return Totp(secretKey).now()
        }
    }
}
