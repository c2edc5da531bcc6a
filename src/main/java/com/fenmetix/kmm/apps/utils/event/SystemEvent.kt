/*
 * App-wide event kinds carried by the system event queue.
 */
package com.fenmetix.kmm.apps.utils.event

enum class SystemEvent {
    LOGOUT,
    APP_UPDATE_REQUIRED
}
