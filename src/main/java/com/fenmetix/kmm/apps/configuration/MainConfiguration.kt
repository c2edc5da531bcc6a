/*
 * Declares the services every app configuration must expose: utilities, the backend API and native
 * configuration.
 */
package com.fenmetix.kmm.apps.configuration

import com.fenmetix.kmm.apps.component.backend.Api
import com.fenmetix.kmm.apps.platform.nativeconfig.NativeConfigService
import com.fenmetix.kmm.apps.platform.utils.Utils

interface MainConfiguration {
    val utils: Utils
    val api: Api
    val nativeConfigService: NativeConfigService
}
