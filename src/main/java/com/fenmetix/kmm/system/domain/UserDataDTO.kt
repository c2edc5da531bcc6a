/*
 * Carries a user's payment, consent, contact and billing fields as one serializable object whose
 * fields are all nullable, so any subset can be set.
 */
package com.fenmetix.kmm.system.domain

import kotlinx.serialization.Serializable

/**
 * Decoding fills keys that are absent with null, since every constructor parameter has a default.
 */
@Serializable
class UserDataDTO(

    var paymentClientSecret: String? = null,
    var paymentId: String? = null,
    var paymentDisplayString: String? = null,
    var paymentConnectionType: PaymentConnectionType? = null,
    var favoriteShops: List<ShopDTO>? = null,

    var acceptLegalTerms: Boolean? = null,
    var acceptAdvertisement: Boolean? = null,

    var address: AddressDTO? = null,
    var phoneNumber: String? = null,
    var firstName: String? = null,
    var lastName: String? = null,
    var licensePlate: String? = null,
    var companyName: String? = null,
    var taxNumber: String? = null,

    var canDeletePaymentMethod: Boolean? = null
) {

    /**
     * Encoded by constant name, so renaming a constant changes its serialized value.
     */
    enum class PaymentConnectionType {
        NONE,
        STRIPE_CUSTOMER_TOKEN
    }
}
