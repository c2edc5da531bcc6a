/*
 * Checks and requests Bluetooth-related runtime permissions through EasyPermissions behind the
 * generic Permission contract. A request suspends the caller and parks its continuation in a
 * single field. The activity side must later pass the outcome to setBlePermissionResult, which
 * clears the field and resumes the caller. From API 31 the Bluetooth connect and scan permissions
 * are used, and below it the location permissions.
 */
package com.fenmetix.client

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import com.fenmetix.kmm.apps.platform.AndroidNativeStorage
import com.fenmetix.kmm.apps.platform.Permission
import com.fenmetix.utils.logging.Logger
import com.fenmetix.utils.logging.getLogger

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest

class Permissions(
    private val storage: AndroidNativeStorage,
    private val activityProvider: ActivityProvider
) : Permission {

    /**
     * Stored as the text "true" or "false"; an absent key or any other text reads as false.
     */
    var permissionAsked: Boolean
        get() = storage.get("permissionAsked")?.toBoolean() ?: false
        set(value) {
            storage.put("permissionAsked", value.toString())
        }

    /**
     * Holds only the latest pending request; a new request overwrites it.
     */
    private var continuation: CancellableContinuation<in Permission.Result>? = null
    private val LOG: Logger = getLogger(Permissions::class.java)

    private fun hasBlePermission(context: Context) = EasyPermissions.hasPermissions(
        context,
        Manifest.permission.BLUETOOTH_CONNECT,
        Manifest.permission.BLUETOOTH_SCAN,
    )

    /**
     * Completes only when setBlePermissionResult is called or the coroutine is cancelled. The
     * value from activityProvider is cast to Activity, which throws ClassCastException if it is
     * not one.
     */
    suspend fun requestBlePermission(): Permission.Result =
        withContext(Dispatchers.IO) {
            suspendCancellableCoroutine<Permission.Result> {
                continuation = it
                LOG.debug("request")
                EasyPermissions.requestPermissions(
                    PermissionRequest.Builder(
                        activityProvider.get() as Activity,
                        PERMISSION_BLE_REQUEST_CODE,
                        *(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) arrayOf(
                            Manifest.permission.BLUETOOTH_CONNECT,
                            Manifest.permission.BLUETOOTH_SCAN,
                        ) else arrayOf(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                        )),
                    )
                        .setRationale(activityProvider.get().getString(R.string.bluetooth_permission_request))
                        .setPositiveButtonText(android.R.string.ok)
                        .setNegativeButtonText(android.R.string.cancel)
                        .setTheme(R.style.CustomAlert)
                        .build()
                )
            }
        }

    fun setBlePermissionResult(result: Permission.Result) {
        // Clearing the field before resuming makes a repeated call a no-op, and the isActive check
        // skips a request that was already cancelled.
        val pending = continuation ?: return
        continuation = null
        if (pending.isActive) pending.resume(result, null)
    }

    /**
     * The type argument is not consulted; every request goes to the Bluetooth request.
     */
    override suspend fun request(type: Permission.Type): Permission.Result {
        return requestBlePermission()
    }

    override fun check(type: Permission.Type): Permission.Result {
        return checkBlePermission(activityProvider.get() as Context)
    }

    /**
     * From API 31 both Bluetooth permissions must be granted. Below it either location permission
     * suffices, so coarse granted with fine denied gives GRANTED.
     */
    fun checkBlePermission(context: Context) = if (
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            hasBlePermission(context)
        else (context.checkSelfPermission(
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(
            Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED)
    )
        Permission.Result.GRANTED
    else Permission.Result.DENIED

    companion object {
        /**
         * Sent with the request so that the permission result can be matched back to it.
         */
        const val PERMISSION_BLE_REQUEST_CODE = 1
    }
}
