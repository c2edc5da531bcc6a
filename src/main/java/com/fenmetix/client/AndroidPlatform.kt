/*
 * Implements the shared Platform contract on Android: it builds a Cognito account from string
 * resources, wraps the Fenmetix SDK, supplies key-value storage and shows modal choice dialogs. A
 * lifecycle callback registered at construction remembers the most recently started
 * CommonMainActivity, and ask uses that activity to host its dialog. Until such an activity has
 * started, ask cancels instead of waiting. The remembered activity is only replaced, never
 * cleared, so it stays set after that activity stops or is destroyed.
 */
package com.fenmetix.client

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle

import androidx.appcompat.app.AlertDialog

import com.amazonaws.regions.Regions
import com.fenmetix.client.activities.CommonMainActivity
import com.fenmetix.core.sdk.android.common.FenmetixLib
import com.fenmetix.kmm.apps.component.authentication.Cognito
import com.fenmetix.kmm.apps.component.authentication.CognitoCredentials
import com.fenmetix.kmm.apps.component.authentication.NativeAccount
import com.fenmetix.kmm.apps.platform.AndroidNativeStorage
import com.fenmetix.kmm.apps.platform.FenmetixWrapper
import com.fenmetix.kmm.apps.platform.NativeStorage
import com.fenmetix.kmm.apps.platform.Platform

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * fenmetix is used only to build fenmetixWrapper and is not kept as a property.
 */
class AndroidPlatform(
    val application: Application,
    val context: Context,
    fenmetix: FenmetixLib,
    override val mainScope: CoroutineScope,
) : Platform {

    private var currentActivity: CommonMainActivity? = null
    /**
     * Built eagerly at construction from four string resources; the region string must match the
     * name of a Regions constant exactly, since Regions.valueOf throws IllegalArgumentException
     * otherwise.
     */
    override val nativeAccount: NativeAccount =
        Cognito(
            context,
            CognitoCredentials(
                context.resources.getString(R.string.userPoolId),
                context.resources.getString(R.string.clientId),
                context.resources.getString(R.string.clientSecret),
                Regions.valueOf(context.resources.getString(R.string.region))
            )
        )
    override val fenmetixWrapper: FenmetixWrapper =
        AndroidFenmetixWrapper(fenmetix)

    /**
     * The callback is registered on the application, so it outlives any single activity; each
     * AndroidPlatform instance adds its own callback.
     */
    init {
        application.registerActivityLifecycleCallbacks(object :
            Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {
                // Keeps the last started CommonMainActivity; other activities leave it unchanged
                (activity as? CommonMainActivity)?.let { currentActivity = it }
            }
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    override val nativeStorage: NativeStorage =
        AndroidNativeStorage(context)

    override suspend fun ask(
        title: String,
        message: String,
        options: List<Platform.Option>
    ): Platform.Option {
        // Resumes from a button click, or is cancelled when no activity can host the dialog;
        // resume(option, null) passes no onCancellation handler.
        return suspendCancellableCoroutine { continuation ->
            val alertDialog = currentActivity?.let { AlertDialog.Builder(it, R.style.CustomAlert) }
            // Cancelling makes the suspended caller throw CancellationException; past this early
            // return the builder is non-null.
            if (alertDialog == null) {
                continuation.cancel()
                return@suspendCancellableCoroutine
            }
            alertDialog?.setTitle(title)?.setMessage(message)

            // Only POSITIVE and NEGATIVE options become buttons, and any other type is skipped.
            // The builder keeps one button of each kind, so two POSITIVE options leave only the
            // second.
            options.forEach { option ->
                when (option.type) {
                    Platform.Option.Type.POSITIVE -> {
                        alertDialog?.setPositiveButton(
                            option.title,
                            DialogInterface.OnClickListener { di, i ->
                                continuation.resume(
                                    option, null
                                )
                            })
                    }
                    Platform.Option.Type.NEGATIVE -> {
                        alertDialog?.setNegativeButton(
                            option.title,
                            DialogInterface.OnClickListener { di, i ->
                                continuation.resume(
                                    option, null
                                )
                            })
                    }
                    else -> {
                    }
                }
            }
            // With cancelling disabled, back presses and outside touches do not dismiss the
            // dialog, so the coroutine resumes only through a button click or through cancellation
            // by its caller.
            alertDialog
                ?.setCancelable(false)
                ?.create()
                ?.show()
        }
    }
}
