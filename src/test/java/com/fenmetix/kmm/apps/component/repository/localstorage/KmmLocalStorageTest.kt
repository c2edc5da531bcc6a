package com.fenmetix.kmm.apps.component.repository.localstorage

import com.fenmetix.kmm.apps.component.authentication.model.LoggedInUser
import com.fenmetix.kmm.apps.platform.AndroidNativeStorage
import com.fenmetix.kmm.apps.platform.nativeconfig.NativeConfig
import com.fenmetix.kmm.system.domain.Language
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class KmmLocalStorageTest {
    private fun storage() = KmmLocalStorage(AndroidNativeStorage(RuntimeEnvironment.getApplication()))

    @Test
    fun signedInUserAndNativeConfigSurviveANewInstance() {
        storage().put(LoggedInUser("kiosk@example.com"))
        storage().put(NativeConfig("push-1", Language.GERMAN))
        assertEquals(LoggedInUser("kiosk@example.com"), storage().loginData)
        assertEquals(NativeConfig("push-1", Language.GERMAN), storage().nativeConfig)
        storage().put(null as LoggedInUser?)
        assertNull(storage().loginData)
    }
}
