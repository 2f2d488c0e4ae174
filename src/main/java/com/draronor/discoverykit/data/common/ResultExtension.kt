package com.draronor.discoverykit.data.common

/**
 * The value of an Ok; for an Err, what default makes of the error.
 */
inline fun <V, E> Result<V, E>.getOrElse(default: (E) -> V): V = when (this) {
    is Result.Ok -> value
    is Result.Err -> default(error)
}
