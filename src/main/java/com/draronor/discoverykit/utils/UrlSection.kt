package com.draronor.discoverykit.utils

/**
 * Este enum define las secciones (host) de URL que reconoce UrlHandler.
 */
enum class UrlSection
{
    AUTHENTICATE;

    val string get() = toString().lowercase()
}
