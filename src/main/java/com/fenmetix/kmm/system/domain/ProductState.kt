/*
 * States a product can be in, with no behavior attached.
 */
package com.fenmetix.kmm.system.domain

enum class ProductState {
    ACTIVE, UPDATED, INACTIVE
}
