/*
 * Logs function entry, chains Result-returning steps, and replaces matching list elements.
 */
@file:JvmName("ExtensionsKt")

package com.fenmetix.kmm.system

import io.github.aakira.napier.Napier

inline fun Napier.enter(functionName: String?, vararg parameters: String) {
    d(message = "[ENTER] $functionName - ${parameters.joinToString(", ")}")
}

inline fun <T, R> Result<T>.flatMap(block: (T) -> Result<R>): Result<R> =
    fold(
        onSuccess = { success ->
            try {
                // Exceptions thrown by block or held in its failed Result both become a failure.
                Result.success(block(success).getOrThrow())
            } catch (error: Throwable) {
                Result.failure(error)
            }
        },
        onFailure = { Result.failure(it) }
    )

/**
 * Replaces every matching element, not just the first.
 */
inline fun <T> List<T>.replace(
    newValue: T,
    block: (T) -> Boolean
): List<T> =
    map { if (block(it)) newValue else it }
