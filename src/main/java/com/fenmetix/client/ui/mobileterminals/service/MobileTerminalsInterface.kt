/*
 * Contract for choosing a mobile terminal through backend calls and callbacks.
 */
package com.fenmetix.client.ui.mobileterminals.service

interface MobileTerminalsInterface {

    fun showMobileTerminals(onFinish: () -> Unit, onErrorAction: () -> Unit)

    fun selectMobileTerminal(resourceId: String, onFinish: () -> Unit)

}
