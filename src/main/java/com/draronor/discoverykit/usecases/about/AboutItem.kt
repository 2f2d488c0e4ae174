/*
 * Models one labelled row of the about screen. Each subclass pairs a title with a detail value.
 * The title comes from the subclass's own string resource through the given Context unless text is
 * passed in.
 */
package com.draronor.discoverykit.usecases.about

import android.content.Context
import com.draronor.discoverykit.R

sealed class AboutItem {
    abstract val text: String
    abstract val detail: String

    class Name(
        val context: Context,
        override val detail: String,
        override val text: String = context.getString(R.string.about_device_name)
    ) : AboutItem()

    class Model(
        val context: Context,
        override val detail: String,
        override val text: String = context.getString(R.string.about_device_model)
    ) : AboutItem()

    class AppVersion(
        val context: Context,
        override val detail: String,
        override val text: String = context.getString(R.string.about_app_version)
    ) : AboutItem()
}
