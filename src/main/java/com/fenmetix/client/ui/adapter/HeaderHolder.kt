/*
 * Shows a section header; bind expects the header text as a String and sets it.
 */
package com.fenmetix.client.ui.adapter

import android.view.View
import android.widget.TextView
import com.fenmetix.client.R

class HeaderHolder(view: View) : CardViewHolder(view) {
    private val header: TextView = view.findViewById(R.id.text1)
    override fun bind(any: Any) {
        header.text = any as String
    }

}
