/*
 * Converts terminal advertisements to and from bytes. A leading state byte picks which subclass
 * parses the rest, and any parse failure returns the NoEnerchargeAdvertisment fallback instead of
 * throwing.
 */
package com.fenmetix.app.shop.sdk.messages

import com.fenmetix.utils.logging.Logger
import com.fenmetix.utils.logging.getLogger
import java.nio.ByteBuffer

sealed class EnerchargeAdvertisement {

    internal abstract val bytes: ByteArray
    internal abstract val state: EnerchargeIotTerminalState

    // Serialized form: state byte followed by the state-specific payload
    fun toBytes(): ByteArray {
        // One extra slot holds the state byte, so a 10-byte payload gives 11 bytes.
        val result = ByteArray(bytes.size + 1)
        result[0] = state.byteRepresentation
        bytes.copyInto(result, 1)
        return result
    }
    companion object {
        private val LOG: Logger = getLogger(javaClass)

        fun of(bytes: ByteArray): EnerchargeAdvertisement {
            val buffer = ByteBuffer.wrap(bytes)
            val advertisment = try {
                // get() moves the buffer past the state byte, so each subclass parser starts at
                // its payload.
                when (EnerchargeIotTerminalState.of(buffer.get())) {
                    EnerchargeIotTerminalState.FREE -> FreeAdvertisement.of(buffer)
                    EnerchargeIotTerminalState.RESERVED -> ReservedAdvertisement.of(buffer)
                    EnerchargeIotTerminalState.SESSION_RUNNING -> SessionAdvertisement.of(buffer)
                }
            } catch (e: Exception) {
                LOG.warn("Could not deserialize bytes - ${e.message}")
                NoEnerchargeAdvertisment
            }
            return advertisment
        }
    }
}
