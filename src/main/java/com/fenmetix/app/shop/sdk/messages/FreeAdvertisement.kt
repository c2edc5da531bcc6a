/*
 * Payload of a free terminal's advertisement. Its five 16-bit big-endian fields are read and
 * written in the same fixed order, and the base class adds the state byte.
 */
package com.fenmetix.app.shop.sdk.messages

import java.nio.ByteBuffer

@ExperimentalUnsignedTypes
data class FreeAdvertisement(val chargePointNumber: Int,
                             val basePriceEURcent: Int,
                             val pricePerKwhEURcent: Int,
                             val maxCurrentThenthAmpere: Int,
                             val plugtype: Int) : EnerchargeAdvertisement() {
    companion object {
        /**
         * Reading each value as UShort keeps it in 0..65535, so bytes FF FF give 65535 rather than
         * -1.
         */
        internal fun of(buffer: ByteBuffer) = FreeAdvertisement(buffer.short.toUShort().toInt(),
            buffer.short.toUShort().toInt(),
            buffer.short.toUShort().toInt(),
            buffer.short.toUShort().toInt(),
            buffer.short.toUShort().toInt())
    }
    override val bytes: ByteArray
        get()  {
            // five unsigned 16-bit values
            val buffer = ByteBuffer.allocate(10)
            // toShort keeps only the low 16 bits, so values above 65535 wrap.
            buffer.putShort(chargePointNumber.toShort())
            buffer.putShort(basePriceEURcent.toShort())
            buffer.putShort(pricePerKwhEURcent.toShort())
            buffer.putShort(maxCurrentThenthAmpere.toShort())
            buffer.putShort(plugtype.toShort())
            return buffer.array()
        }
    override val state: EnerchargeIotTerminalState
        get() = EnerchargeIotTerminalState.FREE

}
