/*
 * Builds rows for a list of EntitlementHolder items. Each row shows a product name, a product
 * image, a tick and a highlighted background when the item is selected. Every call to getView
 * inflates a new row from list_view_items and reads the name and image URL from the entitlement's
 * properties map.
 */
package com.fenmetix.client.ui.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import com.fenmetix.app.shop.sdk.model.EntitlementProperties
import com.fenmetix.client.R
import com.fenmetix.client.ui.EntitlementHolder
import com.squareup.picasso.Picasso

class EntitlementArrayAdapterWithIcon(
    private val ctx: Context,
    private val entitlements: List<EntitlementHolder>
) : ArrayAdapter<EntitlementHolder>(ctx, R.layout.list_view_items, entitlements) {


    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater = context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater


        val view = inflater.inflate(R.layout.list_view_items, null)


        //Handle TextView and display string from your list
        val tvProductName =
            view.findViewById<View>(R.id.textView) as TextView
        // Falls back to the service ID when the product name property is absent or null.
        val entitlement = entitlements[position].entitlement
        tvProductName
            .setText(entitlement.properties[EntitlementProperties.PRODUCT_NAME.key()] as String? ?: "Service ID: ${entitlement.serviceId}")


        //Handle Check image and set visibility of that image
        val ivChecked =
            view.findViewById<View>(R.id.checkImageView) as ImageView
        val isSelected = entitlements[position].isSelected
        if (isSelected) {
            ivChecked.visibility = View.VISIBLE
        } else {
            // Or the 'invisible' state doesn't affects the height
            // if this was set as GONE
            ivChecked.visibility = View.INVISIBLE
        }


        //Handle ImageView and display image
        val ivProductImage =
            view.findViewById<View>(R.id.imageView) as ImageView

        // Selection is shown in two ways: the tick above and a light grey background, with white
        // for unselected rows.
        if (entitlements[position].isSelected) {
            view.setBackgroundColor(Color.LTGRAY)
        } else {
            view.setBackgroundColor(Color.WHITE)
        }

        (entitlement.properties[EntitlementProperties.PRODUCT_IMAGE_URL.key()] as String?)?.let {
            // An empty URL and a missing one (the elvis branch below) both show the default ticket
            // drawable, as does a failed load.
            if (it.isEmpty()) {
                ivProductImage.setImageResource(R.drawable.fenmetix_ticket)
            } else {
                Picasso.with(ctx)
                    .load(it)
                    .error(R.drawable.fenmetix_ticket)
                    .into(ivProductImage)
            }
        } ?: ivProductImage.setImageResource(R.drawable.fenmetix_ticket)
        return view
    }
}
