package com.fenmetix.app.shop.sdk.messages

/**
 * Both members throw, so callers must not ask it for state or bytes.
 */
object NoEnerchargeAdvertisment : EnerchargeAdvertisement() {
    override val state: EnerchargeIotTerminalState
        get() = throw UnsupportedOperationException()


    override val bytes: ByteArray
    get() = throw UnsupportedOperationException()
}
