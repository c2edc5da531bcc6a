package com.fenmetix.core.sdk.android.common

/**
 * Registered through FenmetixLib.setUpdateUIListener, one listener per call.
 */
interface UpdateUIListener {
    fun logout()
    fun update()
}
