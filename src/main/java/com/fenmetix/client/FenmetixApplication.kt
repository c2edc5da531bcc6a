/*
 * Gives activities the permissions and configuration held by the application object.
 */
package com.fenmetix.client

import com.fenmetix.kmm.apps.configuration.MainConfiguration

interface FenmetixApplication {
    val permissions: Permissions
    val mainConfiguration: MainConfiguration
}
