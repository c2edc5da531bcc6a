/*
 * Exposes an optional stored native config; put takes only non-null values.
 */
package com.fenmetix.kmm.apps.component.repository.localstorage

import com.fenmetix.kmm.apps.platform.nativeconfig.NativeConfig

interface LocalNativeConfig {
    val nativeConfig: NativeConfig?
    fun put(value: NativeConfig)
}
