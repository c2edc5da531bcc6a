package com.fenmetix.core.sdk.client

/**
 * Callback for forwarding an Entitlement
 */

interface ForwardEntitlementCallback
