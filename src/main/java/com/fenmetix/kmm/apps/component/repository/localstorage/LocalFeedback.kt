/*
 * Exposes one optional stored feedback and a setter taking only non-null values.
 */
package com.fenmetix.kmm.apps.component.repository.localstorage

import com.fenmetix.kmm.system.domain.model.Feedback

interface LocalFeedback {
    val feedback: Feedback?
    fun put(value: Feedback)
}
