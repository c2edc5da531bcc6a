/*
 * Maps each terminal state to the byte that starts an advertisement. of() reverses the mapping and
 * throws IllegalArgumentException for any other byte.
 */
package com.fenmetix.app.shop.sdk.messages

enum class EnerchargeIotTerminalState(val byteRepresentation: Byte) {
    FREE(1), RESERVED(2), SESSION_RUNNING(3);

    companion object {
        fun of(b: Byte): EnerchargeIotTerminalState = when (b) {
            FREE.byteRepresentation -> FREE
            RESERVED.byteRepresentation -> RESERVED
            SESSION_RUNNING.byteRepresentation -> SESSION_RUNNING
            else -> throw IllegalArgumentException("Invalid EnerchargeIotTerminalState: $b")
        }
    }

}
