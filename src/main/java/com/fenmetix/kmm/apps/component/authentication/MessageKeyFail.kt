/*
 * Lets a failure type carry a localization key for its message.
 */
package com.fenmetix.kmm.apps.component.authentication

import com.fenmetix.kmm.apps.platform.utils.LocalizationKey

interface MessageKeyFail {
    val message: LocalizationKey
}
