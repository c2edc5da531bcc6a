/*
 * Fetches mobile terminals from the shop backend, shows them in a dialog grouped into available
 * and in-use sections, and sends the user's pick back to the backend as a selection.
 * showMobileTerminals drives the flow: its success callback rebuilds modelList through
 * createModelList and hands it to the dialog, whose pick callback either reports an error or calls
 * selectMobileTerminal. modelList is the only state, kept across calls and refilled each time a
 * terminal list arrives. onFinish runs only after the backend accepts the selection, while
 * onErrorAction runs when the fetch fails or the dialog returns no terminal.
 */
package com.fenmetix.client.ui.mobileterminals.service

import com.fenmetix.client.R
import com.fenmetix.client.ui.adapter.model.RecyclerViewModel
import com.fenmetix.client.ui.mobileterminals.dialog.MobileTerminalsDialog
import com.fenmetix.core.sdk.common.ResultCallback
import com.fenmetix.kmm.system.messages.backend.GetMobileTerminalsResponse
import com.fenmetix.kmm.system.messages.backend.MobileTerminal
import com.fenmetix.kmm.system.messages.backend.SelectMobileTerminalRequest
import com.fenmetix.kmm.system.messages.backend.SelectMobileTerminalResponse
import com.fenmetix.shop.ShopClientAsync

class MobileTerminalsService(private val asyncBackend: ShopClientAsync, private val dialog: MobileTerminalsDialog) :
    MobileTerminalsInterface {

    /**
     * Flat rows for the dialog, made of header strings and terminal entries; this one instance is
     * cleared, refilled and passed to the dialog each time.
     */
    private val modelList = ArrayList<RecyclerViewModel<Any>>()

    override fun showMobileTerminals(onFinish: () -> Unit, onErrorAction: () -> Unit) {
        LOG.entering()
        asyncBackend.getMobileTerminals(object : ResultCallback<GetMobileTerminalsResponse> {
            override fun onSuccess(result: GetMobileTerminalsResponse?) {
                // A null response or null terminal list skips the rebuild, so the dialog gets
                // whatever modelList already held, which is empty on first use.
                result?.terminals?.let { createModelList(it) }
                // A null terminal from the dialog leads to onErrorAction; a terminal whose
                // resourceId is null leads to no call at all.
                dialog.show(modelList) { terminal ->
                    if (terminal == null) {
                        onErrorAction()
                    } else {
                        terminal.resourceId?.let { selectMobileTerminal(it, onFinish) }
                    }
                }
            }

            // A failed fetch is logged and reported through onErrorAction, and no dialog is shown.
            override fun onError(exception: java.lang.Exception) {
                LOG.error(exception)
                onErrorAction()
            }
        })
    }

    override fun selectMobileTerminal(resourceId: String, onFinish: () -> Unit) {
        val request = SelectMobileTerminalRequest(resourceId)
        asyncBackend.selectMobileTerminal(request, object : ResultCallback<SelectMobileTerminalResponse> {
            override fun onSuccess(result: SelectMobileTerminalResponse?) {
                onFinish()
            }

            // A failed selection is only logged, and onFinish is not called.
            override fun onError(exception: java.lang.Exception) {
                LOG.error(exception)
            }
        })
    }

    /**
     * Orders free terminals first, then in-use ones, keeping backend order within each group, with
     * a localized header only for a non-empty group. For example, A free, B in use and C free
     * gives [available header, A, C, in-use header, B].
     */
    private fun createModelList(terminals: List<MobileTerminal>) {
        // Clearing first keeps repeated fetches from piling up rows.
        modelList.clear()
        val list = terminals.filter { it.inUse.not() }
        if (list.isNotEmpty()) {
            modelList.add(
                RecyclerViewModel(
                    dialog.context.getString(R.string.terminal_available),
                    RecyclerViewModel.ItemType.HEADER,
                )
            )
        }
        list.forEach { terminal ->
            modelList.add(
                RecyclerViewModel(
                    terminal,
                    RecyclerViewModel.ItemType.ENTRY,
                )
            )
        }
        val list2 = terminals.filter { it.inUse }
        if (list2.isNotEmpty()) {
            modelList.add(
                RecyclerViewModel(
                    dialog.context.getString(R.string.terminal_in_use),
                    RecyclerViewModel.ItemType.HEADER,
                )
            )
        }
        list2.forEach { terminal ->
            modelList.add(
                RecyclerViewModel(
                    terminal,
                    RecyclerViewModel.ItemType.ENTRY,
                )
            )
        }
    }

}
