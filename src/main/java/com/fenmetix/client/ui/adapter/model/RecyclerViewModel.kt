/*
 * Wraps a value with its row kind; ItemType.value is the integer view type that adapters compare
 * against.
 */
package com.fenmetix.client.ui.adapter.model

class RecyclerViewModel<out T>(val value: T, val type: ItemType) {
    enum class ItemType(val value: Int) {
        HEADER(0),
        ENTRY(1),
        FOOTER(2)
    }
}
