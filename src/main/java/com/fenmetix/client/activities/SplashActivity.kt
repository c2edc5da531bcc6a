/*
 * Base splash screen: on creation it installs a window insets listener that saves the top system
 * inset into CustomFragment.statusBarSize for fragments, returning insets unchanged.
 */
package com.fenmetix.client.activities

import android.os.Bundle
import com.fenmetix.client.custom.CustomActivity
import com.fenmetix.client.custom.CustomFragment

open class SplashActivity : CustomActivity() {

    private val TAG = javaClass.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.decorView.setOnApplyWindowInsetsListener { _, insets ->
            CustomFragment.statusBarSize = insets.systemWindowInsetTop
            insets
        }
    }

}
