/*
 * Bluetooth lock service whose Store state is the current list of locks, started with an optional
 * resource.
 */
package com.fenmetix.kmm.apps.component.service.lock

import com.fenmetix.kmm.system.domain.model.ResourceId
import com.fenmetix.kmm.system.mvi.Store

interface BleLockService : Store<List<Lock>> {
    fun isConfigAvailable(): Boolean
    suspend fun start(resourceId: ResourceId?): Result<Unit>
    fun stop()
    fun isStarted(): Boolean
}
