/*
 * Pairs a name and contact string, exportable as a property map.
 */
package com.fenmetix.client.logic

data class ContactDetails(val name: String, val contact: String) {
    fun toPropertyMap(): Map<String, String> =
            mutableMapOf("name" to name, "contact" to contact)
}
