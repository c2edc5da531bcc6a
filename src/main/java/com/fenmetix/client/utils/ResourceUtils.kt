/*
 * Resolves Android string resources by name, optionally formatting them with arguments given as a
 * JSON string array, and adds Entitlement checks that compare its time window, properties and
 * flags against the current time.
 */
package com.fenmetix.client.utils

import android.content.Context
import com.fenmetix.app.shop.sdk.model.EntitlementProperties
import com.fenmetix.core.sdk.common.model.Entitlement
import com.fenmetix.core.sdk.common.model.EntitlementFlag
import com.google.gson.Gson

object ResourceUtils {

    fun getStringResourceByName(context: Context, name: String?, argsString: String? = null): String? {
        val packageName = context.packageName
        if (name == null || packageName == null) return null
        return context.resources.getIdentifier(name, "string", packageName).let {
            // An unknown name falls back to the name itself as the text.
            val res = if (it != 0) context.getString(it) else name
            // "$@" placeholders are turned into Java's "$s" format
            if (argsString != null) String.format(res.replace("\$@", "\$s"), *Gson().fromJson(argsString, Array<String>::class.java))
            else res
        }
    }

    fun Entitlement.isExpired() = notValidAfter < System.currentTimeMillis()

    /**
     * Valid only when the current time is strictly after notValidBefore and no later than
     * notValidAfter.
     */
    fun Entitlement.isValid() = !isExpired() && notValidBefore < System.currentTimeMillis()

    /**
     * A missing cancel-until property yields false; otherwise its time must not be past and there
     * must be no transactions.
     */
    fun Entitlement.isCancelable() = properties[EntitlementProperties.CANCELABLE_UNTIL.key()]?.toLong()?.let { it >= System.currentTimeMillis() && transactions.size == 0 } ?: false

    fun Entitlement.isNotForwardable() = !properties.containsKey(EntitlementProperties.FORWARDABLE.key()) || transactions.size > 0

    fun Entitlement.isTelvovexLock() = properties[EntitlementProperties.EXTERNAL_INTEGRATION.key()] == "TelvovexLock"

    fun Entitlement.isRedeemabel() = flags.contains(EntitlementFlag.NOT_REDEEMABLE).not()
}
