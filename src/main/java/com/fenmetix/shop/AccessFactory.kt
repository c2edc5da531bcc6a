/*
 * Holds one shared Cognito, built by init and returned by getInstance after it is rebound to the
 * caller's Context.
 */
package com.fenmetix.shop

import android.content.Context
import com.fenmetix.shop.http.Cognito
import com.fenmetix.shop.messages.CognitoCredentials
import kotlin.jvm.JvmStatic

object AccessFactory {
    private var instance: Cognito? = null

    @JvmStatic
    fun getInstance(ctx: Context?): AccessInterface? {
        if (ctx == null)
            return null
        // Returns null until init has run.
        instance?.setCtx(ctx)
        return instance
    }

    fun init(ctx: Context?, credentials: CognitoCredentials?) {
        instance = Cognito(ctx, credentials)
    }
}
