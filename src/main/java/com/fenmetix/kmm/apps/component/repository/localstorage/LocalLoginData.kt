package com.fenmetix.kmm.apps.component.repository.localstorage

import com.fenmetix.kmm.apps.component.authentication.model.LoggedInUser

interface LocalLoginData {
    /**
     * Null when no login data is available. put(null) clears it.
     */
    val loginData: LoggedInUser?
    fun put(value: LoggedInUser?)
}
