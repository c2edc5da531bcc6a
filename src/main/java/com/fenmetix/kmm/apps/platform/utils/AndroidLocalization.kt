package com.fenmetix.kmm.apps.platform.utils

import android.content.Context
import com.fenmetix.kmm.system.utils.Localization

/**
 * Resolves a key to the app's string resource of the same name; a key without a resource is
 * returned as-is.
 */
class AndroidLocalization(private val context: Context) : Localization {
    override fun localize(key: String): String {
        val id = context.resources.getIdentifier(key, "string", context.packageName)
        return if (id != 0) context.getString(id) else key
    }
}
