/*
 * Shows the contact screen with a back button, two clickable rows, an optional help logo and a
 * version label. Each row click opens a web page through an ACTION_VIEW intent, so the user's
 * browser or another handler shows it.
 */
package com.fenmetix.client.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.fenmetix.client.R
import com.fenmetix.client.custom.CustomFragment

class ContactView : CustomFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.contact, container, false)
        toolbar = v.findViewById(R.id.toolbar)
        initToolbar(resources.getString(R.string.contact_view_title), ButtonType.BACK)

        val label1 = v?.findViewById<View>(R.id.contact_ll_1) as RelativeLayout
        val label2 = v.findViewById<View>(R.id.contact_ll_2) as RelativeLayout

        setClick(label1)
        setClick(label2)

        // The help logo is looked up by name and hidden when no such drawable exists
        val resources = this.resources
        val logoId = resources.getIdentifier("ic_help_logo", "drawable", activity?.packageName)
        // getIdentifier returns 0 when no resource matches the name.
        if (logoId != 0)
            v.findViewById<ImageView>(R.id.iv_help_logo).setImageDrawable(resources.getDrawable(logoId, null))
        else
            v.findViewById<ImageView>(R.id.iv_help_logo).visibility = View.GONE

        v.findViewById<TextView>(R.id.contact_version).text = "2.13.0_b104"

        return v
    }

    override fun onClick(v: View) {


        super.onClick(v)

        // The first row opens the support page and the second the privacy policy; any other id
        // falls back to a fixed contact page.
        val url = when (v.id) {
            R.id.contact_ll_1 -> getString(R.string.app_support_url)
            R.id.contact_ll_2 -> getString(R.string.privacy_policy_url)
            else -> "https://www.fenmetix.com/contact-2/"
        }
        val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        startActivity(i)
    }
}
