/*
 * Declares string key-value storage whose lookups may return null.
 */
package com.fenmetix.kmm.apps.platform

interface NativeStorage {

    fun get(key: String): String?

    fun put(key: String, value: String)
}
