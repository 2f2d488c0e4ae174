/*
 * Holds an outcome as either Ok with a value or Err with an error. Callers build results with ok
 * and err. map and mapError change only one side and pass the other through unchanged. fold
 * collapses both sides into one type. getOrThrow turns an Err into an UnwrapException.
 */
package com.draronor.discoverykit.data.common

sealed class Result<V, E> {

    class Ok<V, E>(val value: V) : Result<V, E>() {

        override fun toString() = "Result.Ok($value)"

        /**
         * A null value hashes to 0. Equality ignores the type parameters, so two Ok(1) instances
         * are equal whatever their error type.
         */
        override fun hashCode(): Int = value?.hashCode() ?: 0

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            // An Ok and an Err are never equal, even with the same payload.
            return other is Ok<*, *> && value == other.value
        }
    }

    class Err<V, E>(val error: E) : Result<V, E>() {

        override fun toString() = "Result.Err($error)"

        override fun hashCode(): Int = error?.hashCode() ?: 0

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            return other is Err<*, *> && error == other.error
        }
    }

    @Throws(UnwrapException::class)
    fun getOrThrow(): V {
        return when (this) {
            is Ok -> value
            is Err -> throw UnwrapException("Cannot unwrap $this")
        }
    }

    fun <V2> map(transformValue: (V) -> V2): Result<V2, E> {
        return when (this) {
            is Ok -> ok(transformValue(value))
            is Err -> err(error)
        }
    }

    fun <E2> mapError(transformError: (E) -> E2): Result<V, E2> {
        return when (this) {
            is Ok -> ok(value)
            is Err -> err(transformError(error))
        }
    }

    fun <V2> fold(transformValue: (V) -> V2,
                  transformError: (E) -> V2): V2 {
        return when (this) {
            is Ok -> transformValue(value)
            is Err -> transformError(error)
        }
    }

    companion object {

        fun <V, E> ok(value: V): Result<V, E> = Ok(value)

        fun <V, E> err(error: E): Result<V, E> = Err(error)

        fun <V, E> all(vararg results: Result<out V, out E>): Result<List<V>, E> {
            return all(results.asIterable())
        }

        /**
         * Stops at the first Err. For example, [Ok(1), Err("x"), Ok(3)] gives Err("x"), [Ok(1),
         * Ok(2)] gives Ok([1, 2]), and an empty input gives Ok of an empty list.
         */
        fun <V, E> all(results: Iterable<Result<out V, out E>>): Result<List<V>, E> {
            val values = ArrayList<V>()
            for (result in results) {
                when (result) {
                    is Ok -> values.add(result.value)
                    is Err -> return err(result.error)
                }
            }
            return ok(values)
        }
    }
}
