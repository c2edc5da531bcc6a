/*
 * Renders a RecyclerView list of header rows, loading-footer rows and terminal rows, and keeps a
 * single selected terminal in selectedMobileTerminal. Each terminal row's radio button reads that
 * field when bound and writes it when clicked. A full rebind after every click then refreshes all
 * radio buttons, so only one stays checked. A terminal with no assigned POS is refused with a
 * warning dialog and does not change the selection.
 */
package com.fenmetix.client.ui.mobileterminals.adapter

import android.app.AlertDialog
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fenmetix.client.R
import com.fenmetix.client.databinding.CardItemMobileTerminalsBinding
import com.fenmetix.client.ui.adapter.FooterHolder
import com.fenmetix.client.ui.adapter.HeaderHolder
import com.fenmetix.client.ui.adapter.model.RecyclerViewModel
import com.fenmetix.kmm.system.messages.backend.MobileTerminal

class MobileTerminalsAdapter(
    private val mobileTerminals: List<RecyclerViewModel<Any>>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Read by the owning dialog when Select is pressed; stays null until a terminal with an
     * assigned POS is clicked.
     */
    var selectedMobileTerminal: MobileTerminal? = null

    /**
     * Header and footer rows inflate their own layouts; only terminal rows use the card binding.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        CardItemMobileTerminalsBinding.inflate(
            LayoutInflater.from(viewGroup.context), viewGroup, false
        ).let { binding ->
            when (viewType) {
                RecyclerViewModel.ItemType.HEADER.value -> HeaderHolder(
                    LayoutInflater.from(viewGroup.context).inflate(R.layout.header, viewGroup, false)
                )
                RecyclerViewModel.ItemType.FOOTER.value -> FooterHolder(
                    LayoutInflater.from(viewGroup.context).inflate(R.layout.item_loading, viewGroup, false)
                )
                else -> TerminalEntryHolder(binding)
            }
        }

    /**
     * Footer holders fail both casts and get nothing bound; any non-header row bound as a terminal
     * must hold a MobileTerminal value.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders are never recycled, so each row keeps the holder and click listener it was bound
        // with.
        holder.setIsRecyclable(false)
        if (getItemViewType(position) == RecyclerViewModel.ItemType.HEADER.value) {
            // A header whose value is not a String is left unbound.
            val value = mobileTerminals[position].value as? String ?: return
            (holder as? HeaderHolder)?.bind(value)
        } else {
            (holder as? TerminalEntryHolder)?.bind(
                mobileTerminals[position].value as MobileTerminal
            )
        }
    }

    override fun getItemCount() = mobileTerminals.size

    /**
     * Any type value other than HEADER or FOOTER makes onCreateViewHolder build a terminal row.
     */
    override fun getItemViewType(position: Int) = getItem(position).type.value

    private fun getItem(position: Int) = mobileTerminals[position]

    /**
     * Inner so that bind can read and write the adapter's selectedMobileTerminal.
     */
    private inner class TerminalEntryHolder(binding: CardItemMobileTerminalsBinding) : RecyclerView.ViewHolder(binding.root) {

        private val binding = binding

        fun bind(terminal: MobileTerminal) {
            binding.mobileTerminalTextView.text = terminal.name

            // Rows match the selection by resourceId rather than by instance; with selection id 7,
            // only rows whose resourceId is 7 are checked.
            binding.radioButton.isChecked = terminal.resourceId == selectedMobileTerminal?.resourceId

            binding.radioButton.setOnClickListener {

                // Only terminals assigned to a POS can be selected
                if (terminal.assignedPos == null) {
                    showTerminalNotAssignedWarningDialog()
                } else {
                    selectedMobileTerminal = terminal
                }

                // Rebinding every row unchecks the previous choice, and after a refused click it
                // also clears the radio button that the click had just checked.
                notifyDataSetChanged()
            }
        }

        private fun showTerminalNotAssignedWarningDialog() {
            AlertDialog.Builder(binding.root.context, R.style.CustomAlert)
                .setTitle(R.string.terminal_not_assigned_title)
                .setMessage(R.string.terminal_not_assigned_message)
                .setPositiveButton(R.string.alert_action_ok) { dialog, _ ->
                    dialog.dismiss()
                }
                .show()
        }
    }
}
