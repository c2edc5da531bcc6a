package com.fenmetix.kmm.apps.component.service.product

/**
 * Ephemeral key of the payment provider, created by the backend for the logged-in user.
 */
data class PaymentKey(val value: String)
