package com.fenmetix.utils.expressions

/**
 * Returns the receiver unchanged; used to turn a `when` statement into an expression.
 */
fun <T : Any?> T.safe(): T {
    // Calling this on a when makes the when an expression, so the compiler requires every case to
    // be covered.
    return this
}
