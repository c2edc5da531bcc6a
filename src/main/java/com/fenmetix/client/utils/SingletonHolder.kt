package com.fenmetix.client.utils

/**
 * Singleton holder to implement double check pattern singleton classes
 *
 * @property creator the constructor
 *
 * @constructor Create empty Singleton holder
 */
open class SingletonHolder<out T: Any, in A>(private val creator: (A) -> T) {
    @Volatile
    private var instance: T? = null

    /**
     * Gets specified [T] singleton instance.
     *
     * @param arg the constructor parameter [A]
     * @return the singleton of type [T]
     */
    fun getInstance(arg: A): T = instance ?: synchronized(this) {
        // Checked again under the lock so racing threads create only one instance; arg is ignored
        // once it exists.
        instance ?: creator(arg).also { instance = it }
    }

    /**
     * Destroy the singleton immediately
     *
     */
    fun destroy() {
        // The next getInstance call builds a fresh instance.
        instance = null
    }
}
