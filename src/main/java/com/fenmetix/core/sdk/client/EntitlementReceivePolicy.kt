package com.fenmetix.core.sdk.client

/**
 * Defines whether to always accept, prompt, or refuse [Entitlement] objects received by a client
 */
enum class EntitlementReceivePolicy {
    /**
     * Always accepts received [Entitlement]s
     */
    ALWAYS,

    /**
     * Prompts the user to accept or deny received [Entitlement]s
     */
    CONFIRM,

    /**
     * Never accept received [Entitlement]s
     */
    NEVER
}
