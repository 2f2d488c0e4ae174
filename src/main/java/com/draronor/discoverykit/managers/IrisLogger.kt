/*
 * Sends app log lines to Loggly, each tagged with one random session id created when the object is
 * first used, so lines from one app run can be grouped. init sets up the client with the token and
 * tag. The logInfo overloads and the two error functions only format a message around an optional
 * reflection or video.
 */
package com.draronor.discoverykit.managers

import android.content.Context
import com.inrista.loggliest.Loggly
import com.draronor.discoverykit.model.IrisReflection
import com.draronor.discoverykit.model.IrisVideo
import java.util.UUID

object IrisLogger {

    val sessionID: String = UUID.randomUUID().toString()

    fun init(context: Context) {
        Loggly.with(context, "YOUR_LOGGLY_TOKEN")
            .tag("com.draronor.discoverykit-android")
            .init()
    }

    fun logInfo(reflection: IrisReflection?, message: String) {
        Loggly.i("info", "$message. Reflection: ${reflection?.toString()} sessionId: $sessionID")
    }

    fun logInfo(video: IrisVideo?, message: String) {
        Loggly.i("info", "$message. Video: ${video?.toString()} sessionId: $sessionID")
    }

    fun logInfo(message: String) {
        Loggly.i("info", "${message}sessionId: $sessionID")
    }

    /**
     * A null errorMessage or reflection is written as the text null, for example "Save - null.
     * Reflection: null sessionId: ...".
     */
    fun logError(reflection: IrisReflection?, message: String, errorMessage: String? = null) {
        Loggly.e(
            "error",
            "$message - $errorMessage. Reflection: ${reflection?.toString()} sessionId: $sessionID"
        )
    }

    fun logErrorVideo(video: IrisVideo?, message: String, errorMessage: String? = null) {
        Loggly.e(
            "error",
            "$message - $errorMessage. Video: ${video?.toString()} sessionId: $sessionID"
        )
    }

}
