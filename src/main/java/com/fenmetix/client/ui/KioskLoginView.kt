package com.fenmetix.client.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.fenmetix.client.activities.MainActivity_
import com.fenmetix.client.ui.mobileterminals.dialog.MobileTerminalsDialog
import com.fenmetix.client.ui.mobileterminals.service.MobileTerminalsService
import com.fenmetix.core.sdk.kiosk.FenmetixKioskFactory
import com.fenmetix.shop.AccessFactory
import com.fenmetix.utils.logging.Logger
import com.fenmetix.utils.logging.getLogger

/**
 * File-private, like the loggers of the other files in this package.
 */
private val LOG: Logger = getLogger(KioskLoginView::class.java)

class KioskLoginView : LoginView() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = super.onCreateView(inflater, container, savedInstanceState)

        // Set the fenmetix lib used by this view
        fenmetixLib = FenmetixKioskFactory.getInstance(requireContext())

        // Return view
        return v
    }

    override fun loginSuccesful(msg: String) {
        LOG.entering()

        // Show mobile terminals, then continue to MainActivity and display message
        val shopClientAsync = customActivity.shopClientAsync
        // On selection, MainActivity_ starts with the message and this activity finishes, so back
        // does not return to login. Cancelling signs the user out.
        MobileTerminalsService(shopClientAsync, MobileTerminalsDialog(requireContext())).showMobileTerminals(onFinish = {
            customActivity.startNextActivityAndSendMsg(requireContext(), MainActivity_::class.java, msg)
            customActivity.finish()
        }, onErrorAction = {
            AccessFactory.getInstance(activity as Context?)?.signOut()
        })
    }

}
