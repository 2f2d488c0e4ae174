package com.draronor.discoverykit.utils

/**
 * Base for companion objects that build one instance per process from an argument. The first
 * getInstance call creates it; later calls return the same instance whatever their argument.
 */
open class SingletonHolder<T, A>(private val creator: (A) -> T) {
    @Volatile
    private var instance: T? = null

    fun getInstance(arg: A): T {
        return instance ?: synchronized(this) {
            instance ?: creator(arg).also { instance = it }
        }
    }
}
