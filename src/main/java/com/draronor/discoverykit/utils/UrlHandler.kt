/*
 * Turns an incoming URI into a UrlAction: a host matching UrlSection.AUTHENTICATE with at least
 * two path segments yields Authenticate, and anything else yields null.
 */
package com.draronor.discoverykit.utils

import android.content.Context
import android.net.Uri

class UrlHandler(private val context: Context)
{
    fun handle(uri: Uri): UrlAction?
    {
        val segments = uri.pathSegments

        /**
         * ejemplo:
         *      > ...://authenticate/[USERNAME]/[PASSWORD]
         *
         *      Autenticar con las credenciales indicadas.
         *
         *          Parametros:
         *              - Username
         *              - Password
         */
        return if (uri.host == UrlSection.AUTHENTICATE.string && segments.size >= 2)
        {
            // Extra segments beyond the first two are ignored.
            UrlAction.Authenticate(segments[0], segments[1])
        }

        else
        {
         null
        }
    }
}
