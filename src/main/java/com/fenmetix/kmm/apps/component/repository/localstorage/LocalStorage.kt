/*
 * Combines the six local storage interfaces into one type for one implementation.
 */
package com.fenmetix.kmm.apps.component.repository.localstorage

interface LocalStorage : LocalLoginData, LocalUserData, LocalPointOfService, LocalNativeConfig, LocalUpdateCards,
    LocalFeedback
