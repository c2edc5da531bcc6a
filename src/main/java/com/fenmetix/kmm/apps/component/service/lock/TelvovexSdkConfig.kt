/*
 * Keys, factory id and configuration text passed to the native SDK's init.
 */
package com.fenmetix.kmm.apps.component.service.lock

data class TelvovexSdkConfig(
    val authenticatinKey: ByteArray,
    val tokenIssuerKey: ByteArray,
    val FactoryId: UInt,
    val Type1AESKey: String,
    val configuration: String
)
