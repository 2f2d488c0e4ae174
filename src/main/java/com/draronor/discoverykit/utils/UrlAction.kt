/*
 * Declares the actions a parsed URL can yield; authentication carries credentials.
 */
package com.draronor.discoverykit.utils

sealed class UrlAction
{
    class Authenticate(val username: String, val password: String) : UrlAction()
}
