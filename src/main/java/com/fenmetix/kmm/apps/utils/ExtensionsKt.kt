/*
 * Reports login status from an authentication state, or from a store's current state by delegating
 * to the state check.
 */
@file:JvmName("ExtensionsKt")

package com.fenmetix.kmm.apps.utils

import com.fenmetix.kmm.apps.component.authentication.Authentication
import com.fenmetix.kmm.system.mvi.Store

fun Store<Authentication.State>.isLoggedIn(): Boolean =
    state.value.isLoggedIn()

fun Authentication.State.isLoggedIn(): Boolean =
    when (this) {
        Authentication.State.LoggedOut -> false
        is Authentication.State.LoggedIn -> true
    }
