/*
 * Holds a running session's id and encodes it in 10 bytes for the SESSION_RUNNING state.
 */
package com.fenmetix.app.shop.sdk.messages

import java.nio.ByteBuffer

data class SessionAdvertisement(
    val sessionId: String
) : EnerchargeAdvertisement() {
    companion object {
        internal fun of(buffer: ByteBuffer)
            = SessionAdvertisement(String(buffer.array(), 1, 10).trimEnd('\u0000'))
    }


    override val bytes: ByteArray get() {
        // Bytes not filled by the id stay zero, and of() strips them off again.
        val buf = ByteBuffer.allocate(10)
        buf.put(sessionId.toByteArray())
        return buf.array()
    }
    override val state: EnerchargeIotTerminalState
    get() = EnerchargeIotTerminalState.SESSION_RUNNING
}
