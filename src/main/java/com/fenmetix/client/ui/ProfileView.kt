/*
 * Fills the shared profile screen with the name from the login manager's current state and makes
 * the change-password row visible.
 */
package com.fenmetix.client.ui

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.fenmetix.client.R
import com.fenmetix.client.mainConfiguration
import com.fenmetix.kmm.apps.component.authentication.Authentication

class ProfileView : CommonProfile() {

    val TAG = "ProfileView"

    /**
     * Returns user name
     */
    override val userName: String
        get() = when (val state = (mainActivity as Activity).mainConfiguration.loginManager.state.value) {
            is Authentication.State.LoggedIn -> state.userName
            // When logged out, the name shown is "?", and so is its initial.
            Authentication.State.LoggedOut -> "?"
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The base view is fully built first, so the row lookup below finds an inflated layout.
        val v = super.onCreateView(inflater, container, savedInstanceState)

        // Overwites method to allow visibilty of change pwd option
        v.findViewById<RelativeLayout>(R.id.settings_ll_change).visibility = View.VISIBLE

        return v
    }

}
