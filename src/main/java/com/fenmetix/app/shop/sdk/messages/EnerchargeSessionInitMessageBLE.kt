/*
 * Encodes a session start as UTF-8 text "sessionId,shopId" and parses it back, returning null when
 * parsing fails.
 */
package com.fenmetix.app.shop.sdk.messages

data class EnerchargeSessionInitMessageBLE(val sessionId: String, val shopId: Long) {
    companion object {
        fun of(bytes: ByteArray) = getEnerchargeMessageFromString(bytes.toString(Charsets.UTF_8))
        private fun getEnerchargeMessageFromString(message: String): EnerchargeSessionInitMessageBLE? {
            // Only the first two fields are read, so "abc,42,x" gives sessionId abc and shopId 42.
            val messageItems = message.splitToSequence(',', limit = 5)
            return try {
                EnerchargeSessionInitMessageBLE(
                    sessionId = messageItems.elementAt(0),
                    shopId = messageItems.elementAt(1).toLong()
                )
            } catch (e: NumberFormatException) {
                // The shop id is not a valid Long, as in "abc,x".
                null
            } catch (e: IndexOutOfBoundsException) {
                // There is no second field, as in "abc".
                null
            }
        }
    }

    override fun toString(): String = "$sessionId,$shopId"
    fun toBytes(): ByteArray {
        return toString().toByteArray()
    }
}
