/*
 * Lists two platform constants, android and ios, as enum values.
 */
package com.draronor.discoverykit.data

enum class Platform {
    android, ios
}
