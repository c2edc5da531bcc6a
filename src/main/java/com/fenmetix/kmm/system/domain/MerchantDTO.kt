/*
 * Serializable merchant record with defaults on every field, so an instance can start empty and be
 * filled through its mutable properties.
 */
package com.fenmetix.kmm.system.domain

import kotlinx.serialization.Serializable

/**
 * The defaults let kotlinx.serialization decode input that omits any of these fields.
 */
@Serializable
data class MerchantDTO(var id: Long = 0,
                    var resourceId: String? = null,
                    var applicationId: Int = 0,
                    var address: AddressDTO? = null,
                    var email: String? = null,
                    var webpage: String? = null,
                    var companyName: String? = null,
                    var phoneNumber: String? = null,
                    var termsOfServiceLink: String? = null,
                    var dataProtectionLink: String? = null)
