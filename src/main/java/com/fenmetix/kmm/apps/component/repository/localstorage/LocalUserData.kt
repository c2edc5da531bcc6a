/*
 * Exposes optional stored user data; put takes only non-null values.
 */
package com.fenmetix.kmm.apps.component.repository.localstorage

import com.fenmetix.kmm.system.domain.UserDataDTO

interface LocalUserData {
    val userData: UserDataDTO?
    fun put(value: UserDataDTO)
}
