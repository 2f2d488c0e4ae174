package com.draronor.discoverykit.usecases.recording.presentation.view.activity

import android.util.Size

/**
 * "1280x720".
 */
fun Size.stringSize(): String = "${width}x$height"
