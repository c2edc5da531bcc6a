/*
 * Keeps key/value strings in one private preferences file; a key that was never written reads as
 * null.
 */
package com.fenmetix.kmm.apps.platform

import android.content.Context

/**
 * NativeStorage on the app's SharedPreferences, so values survive restarts.
 */
class AndroidNativeStorage(context: Context) : NativeStorage {

    private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    override fun get(key: String): String? = preferences.getString(key, null)

    override fun put(key: String, value: String) {
        // apply updates memory at once and writes to disk in the background, so a get that follows
        // sees the value.
        preferences.edit().putString(key, value).apply()
    }

    private companion object {
        const val PREFERENCES_NAME = "kmm_native_storage"
    }
}
