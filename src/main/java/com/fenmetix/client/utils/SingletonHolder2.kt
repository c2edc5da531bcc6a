package com.fenmetix.client.utils

/**
 * Singleton holder to implement double check pattern singleton classes with two parameters
 *
 * @param T return type of the constructor
 * @param A first constructor parameter
 * @param B second constructor parameter
 * @property creator the constructor
 */
open class SingletonHolder2<out T: Any, in A, in B>(private val creator: (A, B) -> T) {
    @Volatile
    private var instance: T? = null

    /**
     * Gets specified [T] singleton instance.
     *
     * @param arg1 first constructor parameter
     * @param arg2 second constructor parameter
     * @return the singleton of type [T]
     */
    fun getInstance(arg1: A, arg2: B): T = instance ?: synchronized(this) {
        // Checked again under the lock so two threads that both saw null create one instance; arg1
        // and arg2 are ignored afterwards.
        instance ?: creator(arg1, arg2).also { instance = it }
    }

    /**
     * Destroy the singleton immediately
     *
     */
    fun destroy() {
        instance = null
    }
}
