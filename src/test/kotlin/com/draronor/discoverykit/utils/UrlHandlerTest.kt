package com.draronor.discoverykit.utils

import android.net.Uri
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class UrlHandlerTest {
    private val handler = UrlHandler(RuntimeEnvironment.getApplication())

    @Test
    fun authenticateLinkGivesTheCredentials() {
        val action = handler.handle(Uri.parse("discoverykit://authenticate/ana/s3cret")) as UrlAction.Authenticate
        assertEquals("ana", action.username)
        assertEquals("s3cret", action.password)
    }

    @Test
    fun otherHostsOrMissingPasswordAreIgnored() {
        assertNull(handler.handle(Uri.parse("discoverykit://other/ana/s3cret")))
        assertNull(handler.handle(Uri.parse("discoverykit://authenticate/ana")))
    }
}
