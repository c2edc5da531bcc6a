/*
 * Realm-stored form of a card that converts to and from FeratelCardDTO by copying resourceId, name
 * and imageUrl.
 */
package com.fenmetix.shop.database

import com.fenmetix.kmm.system.domain.FeratelCardDTO
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class RealmFeratelCard: RealmObject() {
    /**
     * resourceId is the primary key, so it identifies one stored card.
     */
    @PrimaryKey
    var resourceId: String? = null
    var name: String? = null
    var imageUrl: String? = null

    fun realmCardToCard():FeratelCardDTO{
        return FeratelCardDTO(
            resourceId,
            name,
            imageUrl
        )
    }

    companion object {
        /**
         * Builds a new unmanaged object and does not write it to Realm here.
         */
        fun toRealmCard(card: FeratelCardDTO): RealmFeratelCard {
            val realmCard=  RealmFeratelCard()
            realmCard.apply {
                resourceId = card.resourceId
                name = card.name
                imageUrl = card.imageUrl
            }
            return realmCard
        }
    }
}
