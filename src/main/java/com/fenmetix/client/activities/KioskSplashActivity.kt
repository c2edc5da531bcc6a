/*
 * Routes straight on after the base splash setup: opens MainActivity_ when isLoggedIn() is true,
 * otherwise LoginActivity, then finishes itself.
 */
package com.fenmetix.client.activities

import android.os.Bundle
import com.fenmetix.client.isLoggedIn

class KioskSplashActivity : SplashActivity() {

    private val TAG = KioskSplashActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isLoggedIn()) {
            startNextActivity(applicationContext, MainActivity_::class.java)
        } else {
            startNextActivity(applicationContext, LoginActivity::class.java)
        }
        finish()
    }
}
