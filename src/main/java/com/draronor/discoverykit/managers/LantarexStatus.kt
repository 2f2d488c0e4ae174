package com.draronor.discoverykit.managers

/**
 * IrisLantarexManager starts at DISCONNECTED, and only that state lets a new session start.
 */
enum class LantarexStatus {
    CONNECTED, DISCONNECTED, CONNECTING
}
