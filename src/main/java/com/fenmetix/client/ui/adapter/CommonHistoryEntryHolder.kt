/*
 * Fills one history card from a HistoryDTO with an icon, a date, the product name and, depending
 * on product type, a time or time range. The adapter creates the holder, sets onItemClickListener,
 * then calls bind for each position. RecyclerView reuses holders, so bind first hides the time
 * icon, QR icon and time frame, then shows them again only in cases that have a time. The date
 * comes from the last transaction when there is one, otherwise from the entry timestamp. The
 * time-frame rule differs for metered, check-in/check-out and other products.
 */
package com.fenmetix.client.ui.adapter

import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fenmetix.app.shop.sdk.model.EnerchargeFinishedSessionProperties
import com.fenmetix.client.R
import com.fenmetix.client.activities.MainActivity
import com.fenmetix.kmm.system.domain.HistoryDTO
import com.fenmetix.kmm.system.domain.ProductType
import com.squareup.picasso.Picasso
import java.text.DateFormat
import java.util.Date

open class CommonHistoryEntryHolder(
    view: View,
    private val context: MainActivity
) : CardViewHolder(view) {

    /**
     * Uses the runtime class name, so subclasses log under their own name.
     */
    private val TAG = javaClass.simpleName

    /**
     * Short formats in the device's default locale, read when the holder is created.
     */
    private val dateInstance: DateFormat = DateFormat.getDateInstance(DateFormat.SHORT)
    private val timeInstance: DateFormat = DateFormat.getTimeInstance(DateFormat.SHORT)

    private var ivIcon: ImageView = itemView.findViewById(R.id.iv_icon)
    private var tvDate: TextView = itemView.findViewById(R.id.tv__date)
    protected var tvProductName: TextView = itemView.findViewById(R.id.tv_product_name)
    private var tvTimeFrame: TextView = itemView.findViewById(R.id.tv_timeFrame)
    private var ivTimeIcon: ImageView = itemView.findViewById(R.id.iv_timeIcon)
    protected var ivQrIcon: ImageView = itemView.findViewById(R.id.history_item_qrcode)

    /**
     * Must be assigned before the user taps the card; reading an unassigned lateinit in the click
     * handler throws.
     */
    lateinit var onItemClickListener: HistoryViewCardAdapter.OnItemClickListener

    override fun bind(any: Any) {
        // Any item that is not a HistoryDTO throws ClassCastException here.
        val historyDTO = any as HistoryDTO

        itemView.setOnClickListener { onItemClickListener.onItemClick(historyDTO) }

        // display image
        if (!historyDTO.productImageUrl.isNullOrEmpty()) {
            // If the download fails, the default ticket drawable is shown instead.
            Picasso.with(context).load(historyDTO.productImageUrl)
                .error(R.drawable.fenmetix_ticket).into(ivIcon);
        } else {
            ivIcon.setImageResource(R.drawable.fenmetix_ticket);
        }

        // display date of the last transaction; if none exist, default to the entry's timestamp
        val dateString: String = if (historyDTO.transactions.isNotEmpty()) {
            // Uses the final element of the list, whose timestamp must be non-null or !! throws.
            dateInstance.format(Date(historyDTO.transactions[historyDTO.transactions.size - 1].timestamp!!))
        } else {
            dateInstance.format(historyDTO.timestamp)
        }

        tvDate.text = dateString
        tvProductName.text = historyDTO.productName
        // Reset on every bind so that a recycled holder does not keep the time or QR views from
        // the entry it showed before.
        ivTimeIcon.visibility = View.GONE
        ivQrIcon.visibility = View.GONE
        tvTimeFrame.visibility = View.GONE

        // Display timestamp for meter sessions and check-in/out entitlements
        when (historyDTO.type) {
            ProductType.METERED -> {
                var start: Long? = null
                var end: Long? = null

                // The properties are millisecond strings. start is parsed before end, so a
                // malformed end string leaves start set and end null, while a malformed start
                // leaves both null.
                try {
                    start =
                        (historyDTO.purchaseProperties[EnerchargeFinishedSessionProperties.START_SESSION_TIMESTAMP_MS.key()] as String?)?.toLong()
                    end =
                        (historyDTO.purchaseProperties[EnerchargeFinishedSessionProperties.END_SESSION_TIMESTAMP_MS.key()] as String?)?.toLong()
                } catch (e: NumberFormatException) {
                    Log.d(TAG, "NumberFormatException on timestamp");
                }

                start?.let {
                    ivTimeIcon.visibility = View.VISIBLE
                    tvTimeFrame.visibility = View.VISIBLE
                    val startString = timeInstance.format(Date(it))
                    val endString = end?.let { it1 -> (timeInstance.format(Date(it1))) }

                    // The strings match when both times fall in the same formatted unit. For
                    // example, 10:05:10 and 10:05:50 both give 10:05 where the short time shows
                    // hours and minutes. A missing end also shows the start alone.
                    if (startString == endString || endString == null) {
                        tvTimeFrame.text = startString
                    } else {
                        tvTimeFrame.text = String.format("%s - %s", startString, endString)
                    }
                } ?: historyDTO.timestamp?.let {
                    ivTimeIcon.visibility = View.VISIBLE
                    tvTimeFrame.visibility = View.VISIBLE
                    tvTimeFrame.text = timeInstance.format(it)
                }
            }
            ProductType.CHECK_IN_CHECK_OUT -> {
                tvTimeFrame.visibility = View.VISIBLE
                ivTimeIcon.visibility = View.VISIBLE

                // The first transaction gives the start and the last gives the end, and both
                // timestamps must be non-null.
                if (historyDTO.transactions.size > 1) {
                    val startTime =
                        timeInstance.format(Date(historyDTO.transactions[0].timestamp!!))
                    val endTime = timeInstance.format(Date(historyDTO.transactions[historyDTO.transactions.size - 1].timestamp!!))
                    if (startTime == endTime) {
                        tvTimeFrame.text = startTime
                    } else {
                        tvTimeFrame.text = String.format("%s - %s", startTime, endTime)
                    }
                } else if (historyDTO.transactions.size == 1) {
                    tvTimeFrame.text =
                        timeInstance.format(Date(historyDTO.transactions[0].timestamp!!))
                } else {
                    // With no transactions, the entry's own timestamp is shown.
                    tvTimeFrame.text = timeInstance.format(historyDTO.timestamp)
                }
            }
            else -> {
                // The time stays hidden when the last transaction has a null timestamp; it does
                // not fall back to the entry timestamp.
                if (historyDTO.transactions.isNotEmpty()) {
                    historyDTO.transactions[historyDTO.transactions.size - 1].timestamp?.let {
                        tvTimeFrame.visibility = View.VISIBLE
                        ivTimeIcon.visibility = View.VISIBLE
                        tvTimeFrame.text = timeInstance.format(Date(it))
                    }
                } else {
                    historyDTO.timestamp?.let {
                        tvTimeFrame.visibility = View.VISIBLE
                        ivTimeIcon.visibility = View.VISIBLE
                        tvTimeFrame.text = timeInstance.format(it)
                    }
                }
            }
        }
    }
}
