package com.fenmetix.app.shop.sdk.messages

/**
 * Both members throw, so callers must not ask it for state or bytes.
 */
object NoEnerchargeAdvertisment : EnerchargeAdvertisement() {
    override fun getState(): EnerchargeIotTerminalState
        = throw UnsupportedOperationException()


    override fun getBytes(): ByteArray
    = throw UnsupportedOperationException()
}
