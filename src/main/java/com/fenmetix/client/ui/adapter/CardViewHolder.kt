/*
 * Base holder whose subclasses fill their views from an untyped item through bind.
 */
package com.fenmetix.client.ui.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class CardViewHolder internal constructor(v: View) : RecyclerView.ViewHolder(v) {
    internal abstract fun bind(any: Any)
}
