/*
 * Holds the loading row at the end of a history list; bind does nothing.
 */
package com.fenmetix.client.ui.adapter

import android.view.View
import butterknife.ButterKnife

class FooterHolder(view: View) : CardViewHolder(view) {
    init {
        ButterKnife.bind(this, view)
    }

    override fun bind(any: Any) {
        // do nothing
    }
}
