/*
 * Small TextView helpers that hide a view for blank text and turn HTML markup into styled text.
 */
package com.fenmetix.client.utils

import android.os.Build
import android.text.Html
import android.text.Spanned
import android.view.View
import android.widget.TextView

object UIutils {
    fun setTextOrHideOnBlank(view: TextView, text: String?) {
        // The else branch only sets text and never restores visibility, so a view hidden earlier
        // stays GONE.
        if (text.isNullOrBlank()) {
            view.visibility = View.GONE
        } else {
            view.text = text
        }
    }

    /**
     * Converts a [String] containing HTML-tags to [Spanned] text where this tags are evaluated.
     */
    fun toHtml(text: String): Spanned {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(text)
        }
    }
}
