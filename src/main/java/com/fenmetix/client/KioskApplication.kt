/*
 * Serves as the kiosk build's application class: it lazily assembles the kiosk configuration from
 * a color utility, an AndroidPlatform and API settings read from resources, and lazily creates the
 * permission handler over its own storage. Because mainConfiguration passes fenmetixKiosk into
 * AndroidPlatform, the first access to the configuration also creates the kiosk SDK instance.
 * Extension members on Activity reach these objects by casting the activity's application, and
 * onCreate only adds logging setup.
 */
package com.fenmetix.client

import android.app.Activity
import android.app.Application

import com.fenmetix.core.sdk.kiosk.FenmetixKiosk
import com.fenmetix.core.sdk.kiosk.FenmetixKioskFactory
import com.fenmetix.kmm.apps.component.authentication.Authentication
import com.fenmetix.kmm.apps.component.backend.ApiConfig
import com.fenmetix.kmm.apps.configuration.KioskMainConfiguration
import com.fenmetix.kmm.apps.platform.AndroidNativeStorage
import com.fenmetix.kmm.apps.platform.utils.AndroidUtils
import com.fenmetix.kmm.apps.platform.utils.Colors
import com.fenmetix.kmm.system.domain.model.Color
import com.fenmetix.kmm.system.setupLogging
import com.fenmetix.client.ui.compose.theme.LightColorPalette

import androidx.compose.ui.graphics.toArgb

import kotlinx.coroutines.MainScope

class KioskApplication : Application(), FenmetixApplication {
    override val mainConfiguration: KioskMainConfiguration by lazy {
        KioskMainConfiguration(
            AndroidUtils(this,
                object : Colors {
                    // Masking with 0xFFFFFF drops the alpha byte before formatting, so ARGB
                    // 0xFF6200EE becomes "#6200EE"; %06X pads with leading zeros so dark colors
                    // still give six digits.
                    override val primary: Color = Color(
                        String.format("#%06X", 0xFFFFFF and LightColorPalette.primary.toArgb())
                    )
                }),
            AndroidPlatform(this, this, this.fenmetixKiosk, MainScope()),
            ApiConfig(
                resources.getString(R.string.fenmetixMobileApiKey),
                resources.getString(R.string.applicationServerAddress),
                "2.13.0"
            )
        )
    }

    private val storage: AndroidNativeStorage by lazy {
        AndroidNativeStorage(this)
    }

    /**
     * Created eagerly with the application itself, unlike the lazy members around it.
     */
    private val activityProvider: ActivityProvider = ActivityProvider(this)
    override val permissions: Permissions by lazy {
        Permissions(
            storage,
            activityProvider
        )
    }

    override fun onCreate() {
        super.onCreate()

        setupLogging()
    }

    val fenmetixKiosk: FenmetixKiosk by lazy {
        FenmetixKioskFactory.getInstance(applicationContext)
    }
}

/**
 * Throws ClassCastException if the application is not a FenmetixApplication or its configuration is
 * not a KioskMainConfiguration.
 */
val Activity.mainConfiguration: KioskMainConfiguration
    get() = (application as FenmetixApplication).mainConfiguration as KioskMainConfiguration
val Activity.fenmetixKiosk: FenmetixKiosk
    get() = (application as KioskApplication).fenmetixKiosk
/**
 * Reads the login state at the moment of the call; every state other than LoggedIn gives false.
 */
fun Activity.isLoggedIn(): Boolean = mainConfiguration.loginManager.state.value is Authentication.State.LoggedIn
