/*
 * Declares RecorderManager as an empty class holding no state or behavior.
 */
package com.draronor.discoverykit.managers

class RecorderManager {
}
