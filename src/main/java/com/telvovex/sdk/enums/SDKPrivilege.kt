/*
 * Lists SDK privilege levels, each tied to a byte code, with a lookup that returns null for any
 * unknown code.
 */
package com.telvovex.sdk.enums

enum class SDKPrivilege(val privilege: Byte) {
    NONE(0),
    OPERATE_ONLY(1),
    CONFIG_ONLY(2),
    CARDNET_ONLY(3),
    OPERATE_CONFIG_ONLY(4),
    OPERATE_CONFIG_CARDNET_ONLY(5);

    companion object {
        fun valueOf(value: Byte): SDKPrivilege? {
            for (flag in values()) if (flag.privilege == value) return flag
            return null
        }
    }
}
