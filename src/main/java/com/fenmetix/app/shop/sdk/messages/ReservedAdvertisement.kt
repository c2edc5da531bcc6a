/*
 * Encodes a reserved charge point as a 14-byte record for the RESERVED state. The private
 * constructor means instances come only from of(), which reads a buffer. The bytes property writes
 * the same fields back in the same order.
 */
package com.fenmetix.app.shop.sdk.messages

import java.nio.ByteBuffer

data class ReservedAdvertisement private constructor(
    val chargePointNumber: Int,
    val basePriceEURcent: Int,
    val pricePerKwhEURcent: Int,
    val maxCurrentThenthAmpere: Int,
    val plugtype: Int,
    val reservationId: UInt,
) : EnerchargeAdvertisement() {
    companion object {
        /**
         * Reads from the buffer's current position in ByteBuffer's default big-endian order. Five
         * unsigned 16-bit fields come first, then an unsigned 32-bit id. For example, a stored
         * short of -1 becomes 65535.
         */
        internal fun of(buffer: ByteBuffer)
            = ReservedAdvertisement(
                chargePointNumber = buffer.getShort().toUShort().toInt(),
                basePriceEURcent = buffer.getShort().toUShort().toInt(),
                pricePerKwhEURcent = buffer.getShort().toUShort().toInt(),
                maxCurrentThenthAmpere = buffer.getShort().toUShort().toInt(),
                plugtype = buffer.getShort().toUShort().toInt(),
                reservationId = buffer.getInt().toUInt()
        )
    }


    override val bytes: ByteArray get() {
        // The 14 bytes are five 2-byte fields plus one 4-byte id. Each Int field must lie in
        // 0..65535 to survive toShort and match what of() reads back.
        val buf = ByteBuffer.allocate(14)
        buf.putShort(chargePointNumber.toShort())
        buf.putShort(basePriceEURcent.toShort())
        buf.putShort(pricePerKwhEURcent.toShort())
        buf.putShort(maxCurrentThenthAmpere.toShort())
        buf.putShort(plugtype.toShort())
        buf.putInt(reservationId.toInt())
        return buf.array()
    }

    override val state: EnerchargeIotTerminalState
    get() = EnerchargeIotTerminalState.RESERVED
}
