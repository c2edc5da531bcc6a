/*
 * Carries session properties as string key and value pairs. SESSION_FINISHED is one shared
 * instance holding STATUS=FINISHED.
 */
package com.fenmetix.app.shop.sdk.messages

data class SessionUpdate(
    var properties: List<Pair<String, String>> = mutableListOf()
    ) {
    companion object {
        val SESSION_FINISHED = SessionUpdate(listOf("STATUS" to "FINISHED"))
    }
}
