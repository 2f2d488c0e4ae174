/*
 * Runs an action on GlobalScope after an optional delay, either once or forever. Call cancel on
 * the returned Job to stop repeating.
 */
package com.draronor.discoverykit.utils

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

fun startCoroutineTimer(delayMillis: Long = 0, repeatMillis: Long = 0, action: () -> Unit) = GlobalScope.launch {
    delay(delayMillis)
    // A repeatMillis of zero or less means a single run.
    if (repeatMillis > 0) {
        while (true) {
            action()
            delay(repeatMillis)
        }
    } else {
        action()
    }
}
