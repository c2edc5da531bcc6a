package com.fenmetix.utils.collections

/**
 * Returns `true` when two [Collection] types are equal in structure and contents,
 * even if the order is different.
 */
infix fun <T> Collection<T>.deepEqualToIgnoreOrder(other: Collection<T>): Boolean {
    return when {
        this === other -> true
        // Collections of different sizes are unequal without scanning them.
        // Equal counts of each element also mean both hold the same elements.
        this.size == other.size -> this.groupingBy { it }.eachCount() == other.groupingBy { it }.eachCount()
        else -> false
    }
}

/**
 * A null string never matches, because constant names are never null.
 */
fun <T : Enum<*>> Class<T>.isValue(string: String?): Boolean {
    enumConstants.forEach { if (it?.name == string) return true }
    return false
}

/**
 * Entries with a null key are dropped.
 */
fun <K, V> Map<K?, V>.filterNotNullKeys(): Map<K, V> {
    return entries
        .mapNotNull { (key, value) -> key?.let { it to value } }
        .toMap()
}
