/*
 * Typed wrapper for a lock's integer number, compared by value as a data class.
 */
package com.fenmetix.kmm.apps.component.service.lock

data class LockNumber(val value: Int)
