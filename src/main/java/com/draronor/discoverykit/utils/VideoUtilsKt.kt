/*
 * Generates a string of random characters drawn uniformly from a character range.
 */
@file:JvmName("VideoUtilsKt")

package com.draronor.discoverykit.utils

import java.util.Random

fun ClosedRange<Char>.randomString(lenght: Int): String {
    return (1..lenght)
        .map { (start + Random().nextInt(endInclusive - start + 1)) }
        .joinToString("")
}
