/*
 * Builds the profile screen: onCreateView inflates the layout, sets the toolbar title and hands
 * the view to setupLoggedInElements, which shows userName, its first letter, and wires the change,
 * help and logout controls. Subclasses supply the name by overriding userName, which is read only
 * while the view is being set up. The change and help rows are handled in onClick by view id: the
 * change row creates a dialog with the host activity as its listener, and the help row swaps in a
 * ContactView. The logout button asks for confirmation before calling logout on the host activity.
 */
package com.fenmetix.client.ui

import android.app.AlertDialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.fenmetix.client.R
import com.fenmetix.client.activities.CommonMainActivity
import com.fenmetix.client.activities.MainActivity
import com.fenmetix.client.custom.CustomActivity
import com.fenmetix.client.custom.CustomFragment
import com.fenmetix.client.custom.OldCustomDialog
import com.fenmetix.client.utils.DialogClickListener
import java.util.Locale

open class CommonProfile : CustomFragment() {

    var btLogout: Button? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.common_profile, container, false)
        toolbar = v.findViewById(R.id.toolbar)
        initToolbar(resources.getString(R.string.profile_view_title))

        setupLoggedInElements(v)

        return v
    }

    /**
     * Subclasses override this; with the default empty name the initial shown is "?".
     */
    open val userName: String = ""

    /**
     * Handles the view on the case a session is active
     */
    protected fun setupLoggedInElements(v: View? = view) {
        val name = v?.findViewById<TextView>(R.id.settings_username)
        name?.visibility = View.VISIBLE
        name?.text = userName

        val initial = v?.findViewById<TextView>(R.id.settings_first_letter_username)
        // Locale.US keeps the uppercasing independent of the device locale, so "alex" always gives
        // "A".
        initial?.text = if (userName.isNotEmpty()) userName[0].toString().uppercase(Locale.US) else "?"

        // onClick below handles these two row ids; the logout button gets its own listener
        // instead.
        v?.findViewById<View>(R.id.settings_ll_change)?.let { setClick(it) }
        v?.findViewById<View>(R.id.settings_ll_help)?.let { setClick(it) }
        btLogout = v?.findViewById(R.id.settings_bt_logout)
        btLogout?.setOnClickListener { onLogout() }

    }

    /**
     * Logout action
     */
    protected open fun onLogout() {
        // Only the positive button logs out; the dialog is dismissed first, then logout runs on
        // the host, which must be a MainActivity.
        AlertDialog.Builder(activity, R.style.default_dialog_style)
                .setTitle(R.string.alert_title_logout)
                .setMessage(R.string.alert_message_logout)
                .setNegativeButton(R.string.alert_action_cancel) { dialog, _ -> dialog.dismiss() }
                .setPositiveButton(R.string.alert_action_ok) { dialog, _ ->
                    dialog.dismiss()
                    (activity as MainActivity).logout()
                }
                .show()
    }

    override fun onClick(v: View) {
        super.onClick(v)

        // Stays null for the change row, so only the help row leads to a fragment switch.
        var fragment: CustomFragment? = null

        Log.d(null, "change pw: " + resources.getInteger(R.integer.dialog_pw_change))

        val activity = activity as CommonMainActivity

        when (v.id) {
            // The dialog type comes from an integer resource, and the host activity doubles as its
            // click listener.
            R.id.settings_ll_change -> OldCustomDialog(context, resources.getInteger(R.integer.dialog_pw_change),
                    null, activity as DialogClickListener)
            R.id.settings_ll_help -> fragment = ContactView()
        }
        // The new fragment slides in from the left inside the activity's fragment container.
        fragment?.let { activity.setupFragmentContainer(it, CustomActivity.AnimationDirection.SLIDE_LEFT) }
    }
}
