/*
 * Keeps the device's current native config in memory, mirrors it to local storage, and reports
 * changes to the backend. At construction the stored config is loaded, or a default with no push
 * token and the current system language is created and stored. setToken and updateLanguage each
 * replace the in-memory copy, store it, and then launch an updateDevice request in the given scope
 * without awaiting it.
 */
package com.fenmetix.kmm.apps.platform.nativeconfig

import com.fenmetix.kmm.apps.component.backend.Api
import com.fenmetix.kmm.apps.component.repository.localstorage.LocalNativeConfig
import com.fenmetix.kmm.apps.platform.systemLanguage
import com.fenmetix.kmm.system.messages.backend.UpdateDeviceRequest
import io.github.aakira.napier.Napier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class NativeConfigService (
    private val api: Api,
    private val localeNativeConfig: LocalNativeConfig,
    private val scope: CoroutineScope
){
    /**
     * Every change replaces this with a copy and then writes it to local storage.
     */
    private var currentNativeConfig : NativeConfig

    init {
        // A default is stored at once, so the next construction loads it.
        currentNativeConfig = localeNativeConfig.nativeConfig ?: makeInitConfig()
    }

    private fun makeInitConfig(): NativeConfig {
        val config =  NativeConfig(
            null, systemLanguage()
        )
        localeNativeConfig.put(config)
        return config
    }

    fun setToken(pushtoken: String?) {
        // Passing the same token again, including null twice, stores and sends nothing.
        if (currentNativeConfig.pushToken == pushtoken) return
        currentNativeConfig = currentNativeConfig.copy(pushToken = pushtoken)
        store(currentNativeConfig)
        // A null token sends an unsubscribe request instead of the config.
        if (pushtoken == null) {
            unsubscribePush()
        } else {
            sync(currentNativeConfig)
        }
    }
    fun updateLanguage(withPushToken : Boolean = false) {
        // Only resync when the language changed, unless the push token is to be sent as well
        val language = systemLanguage().takeIf { withPushToken || it != currentNativeConfig.systemLanguage }
        if(language!= null){
            currentNativeConfig = currentNativeConfig.copy(systemLanguage = language)
            store(currentNativeConfig)
            // Without withPushToken the request carries a null token, but the stored config keeps
            // its token.
            sync( when(withPushToken){
                true -> currentNativeConfig
                false -> currentNativeConfig.copy(pushToken = null)
            })
        }
    }
    private fun store(config: NativeConfig) {
        localeNativeConfig.put(config)
    }

    private fun unsubscribePush() {
        scope.launch {
            api.updateDevice(
                UpdateDeviceRequest(unsubscribePushId = true)
            )
        }
    }

    private fun sync(config: NativeConfig){
        Napier.d("sync NativeConfig: $config")
        scope.launch{
            api.updateDevice(
                config.makeUpdateDeviceRequest()
            )
        }
    }
}
