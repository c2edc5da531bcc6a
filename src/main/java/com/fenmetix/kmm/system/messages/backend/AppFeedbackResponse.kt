package com.fenmetix.kmm.system.messages.backend

import kotlinx.serialization.Serializable

/**
 * No field of the answer is read; only success or failure of the call counts.
 */
@Serializable
class AppFeedbackResponse
