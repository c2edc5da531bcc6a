/*
 * Builds the kiosk's object graph from the platform: local storage feeds the authenticator, which
 * acts as token provider for the HTTP API, and that API is shared by the login manager and the
 * native config service. One event queue on the platform's main scope goes to both the HTTP calls
 * and the login manager.
 */
package com.fenmetix.kmm.apps.configuration

import com.fenmetix.kmm.apps.component.authentication.Authenticator
import com.fenmetix.kmm.apps.component.authentication.LoginManager
import com.fenmetix.kmm.apps.component.backend.Api
import com.fenmetix.kmm.apps.component.backend.ApiConfig
import com.fenmetix.kmm.apps.component.backend.HttpCalls
import com.fenmetix.kmm.apps.component.repository.localstorage.KmmLocalStorage
import com.fenmetix.kmm.apps.platform.Platform
import com.fenmetix.kmm.apps.platform.nativeconfig.NativeConfigService
import com.fenmetix.kmm.apps.platform.utils.Utils
import com.fenmetix.kmm.apps.utils.event.SystemEventQueue
import com.fenmetix.kmm.system.domain.UserCategory

class KioskMainConfiguration(utils: Utils, platform: Platform, apiConfig: ApiConfig) : MainConfiguration {
    override val utils = utils
    val systemEventQueue = SystemEventQueue(platform.mainScope)

    private val localStorage = KmmLocalStorage(platform.nativeStorage)
    private val authenticator = Authenticator(nativeAccount = platform.nativeAccount, localeLoginData = localStorage)
    /**
     * Properties initialize top to bottom, so authenticator and systemEventQueue must stay
     * declared above this line, or uninitialized values would be passed in.
     */
    override val api: Api = HttpCalls(apiConfig = apiConfig, tokenProvider = authenticator, events = systemEventQueue)
    private val fenmetixWrapper = platform.fenmetixWrapper
    val loginManager = LoginManager(
        authentication = authenticator,
        fenmetixWrapper = fenmetixWrapper,
        api = api,
        userCategory = UserCategory.KIOSK,
        events = systemEventQueue,
    )

    override val nativeConfigService = NativeConfigService(api, localStorage, platform.mainScope)
}
