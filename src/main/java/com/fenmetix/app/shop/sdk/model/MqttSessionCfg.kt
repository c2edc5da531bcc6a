/*
 * Holds session topic parts, command names and a 5000 ms update interval. The two helpers join
 * "session/", then "update/" or "command/", then the uuid, so "u1" gives "session/update/u1" or
 * "session/command/u1".
 */
package com.fenmetix.app.shop.sdk.model

class MqttSessionCfg {
    companion object {
        const val UPDATE_PREFIX = "update/"
        const val CMD_PREFIX = "command/"
        const val PREFIX = "session/"

        const val COMMAND_CLOSE = "close"
        const val COMMAND_ENABLE = "enable"
        const val COMMAND_DISABLE = "disable"

        const val UPDATE_FREQUENCY_MS: Long = 5000

        fun getUpdateTopicFromUUID(uuid: String): String {
            return PREFIX + UPDATE_PREFIX + uuid
        }

        fun getCommandTopicFromUUID(uuid: String): String {
            return PREFIX + CMD_PREFIX + uuid
        }
    }
}
