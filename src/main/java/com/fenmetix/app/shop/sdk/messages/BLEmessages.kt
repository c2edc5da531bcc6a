/*
 * Single-byte client reply codes: 1 redeems, 2 cancels.
 */
package com.fenmetix.app.shop.sdk.messages

class BLEmessages {
    companion object {
        const val CLIENT_REPLY_CANCEL: Byte = 2
        const val CLIENT_REPLY_REDEEM: Byte = 1
    }
}
