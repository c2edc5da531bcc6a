package com.fenmetix.core.sdk.kiosk

import android.content.Context
import androidx.annotation.RestrictTo
import com.fenmetix.core.internal.logic.FenmetixBackend
import com.fenmetix.core.sdk.kiosk.impl.FenmetixKioskImpl
import com.fenmetix.core.sdk.kiosk.impl.KioskCommunicationInterfaceAndroid

/**
 * Factory for creating a Fenmetix Kiosk instance.
 */
class FenmetixKioskFactory {
    companion object {

        /**
         * One instance is cached for the process, so the context passed on the first call is the
         * one kept.
         */
        private var kiosk: FenmetixKiosk? = null

        /**
         * Creates a Fenmetix Kiosk instance.
         * @param context context of call like MainActivity or MainFragment.
         */
        fun getInstance(context: Context): FenmetixKiosk {
            if (kiosk == null) {
                this.kiosk = FenmetixKioskImpl(context)
            }
            return kiosk!!
        }

        @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
        internal fun createTestInstance(
                context: Context,
                backend: FenmetixBackend,
                bleInterface: KioskCommunicationInterfaceAndroid
        ): FenmetixKiosk {
            // Builds a fresh instance with the given backend and BLE interface each call and never
            // touches the cached one.
            return FenmetixKioskImpl(context, backend, bleInterface)
        }
    }
}
