/*
 * The four swipe directions; no behaviour is attached to them here.
 */
package com.draronor.discoverykit.usecases.recording.presentation.presenter

enum class SwipeDirection {
    LEFT, RIGHT, TOP, BOTTOM
}
