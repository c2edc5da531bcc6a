/*
 * Keeps the user's last app feedback in local storage and sends feedback and support messages to
 * the backend. When nothing is stored, a blank default rated EXCELLENT is returned. Both send
 * paths build an AppFeedbackRequest, call the same addAppFeedback endpoint and turn the API result
 * into a CommonResult. The logged-in user name, read from the authentication state, fills the
 * support name and the feedback email.
 */
package com.fenmetix.kmm.apps.component.service

import com.fenmetix.kmm.apps.component.authentication.Authentication
import com.fenmetix.kmm.apps.component.authentication.CommonResult
import com.fenmetix.kmm.apps.component.backend.Api
import com.fenmetix.kmm.apps.component.repository.localstorage.LocalFeedback
import com.fenmetix.kmm.system.domain.model.Feedback
import com.fenmetix.kmm.system.domain.model.Rating
import com.fenmetix.kmm.system.domain.model.SupportMessage
import com.fenmetix.kmm.system.messages.backend.AppFeedbackRequest
import com.fenmetix.kmm.system.messages.backend.AppFeedbackResponse

class FeedbackService(
    private val api: Api,
    private val localStorage: LocalFeedback,
    private val authentication: Authentication
) {
    /**
     * Returned when nothing is stored, and written back by resetFeedback.
     */
    private val emptyFeedback = Feedback(
        rating = Rating.EXCELLENT,
        message = ""
    )

    fun getFeedback(): Feedback {
        val feedback = localStorage.feedback
        return feedback ?: emptyFeedback
    }

    fun resetFeedback() {
        localStorage.put(emptyFeedback)
    }

    fun getAppSupport(): SupportMessage {
        // When the user is not logged in, the name is an empty string rather than null.
        val userName = (authentication.state as? Authentication.State.LoggedIn)?.userName ?: ""
        return SupportMessage(
            email = "",
            name = userName,
            message = ""
        )
    }

    suspend fun sendFeedback(feedback: Feedback): CommonResult {
        // Saved before the network call, so getFeedback returns this feedback even if sending
        // fails.
        localStorage.put(feedback)

        val request = toRequest(feedback)
        val result = api.addAppFeedback(request)

        return toResult(result)
    }

    suspend fun sendSupportMessage(message: SupportMessage): CommonResult {
        val request = toRequest(message)
        val result = api.addAppFeedback(request)

        return toResult(result)
    }

    private fun toResult(response: Api.Result<AppFeedbackResponse>): CommonResult {

        return when (response) {
            is Api.Result.Success -> {
                CommonResult.Success
            }
            Api.Result.Fail.NoInternet -> {
                CommonResult.Fail.NoInternet
            }
            Api.Result.Fail.ServiceNotAvailable -> {
                CommonResult.Fail.ServiceNotAvailable
            }
            is Api.Result.Fail.Unknown -> {
                // Unknown failures are reported as ServiceNotAvailable, so callers cannot tell
                // them apart from an unavailable service.
                CommonResult.Fail.ServiceNotAvailable
            }
        }
    }

    private fun toRequest(feedback: Feedback): AppFeedbackRequest {
        // Unlike getAppSupport, a logged-out user gives a null email here, not an empty string.
        val email = (authentication.state as? Authentication.State.LoggedIn)?.userName

        // An empty message is sent as null
        val message = feedback.message.takeIf { it.isNotEmpty() }

        return AppFeedbackRequest(
            email = email,
            message = message,
            rating = feedback.rating
        )
    }

    /**
     * Fields are copied as they are: no rating is set, and an empty message is not turned into
     * null.
     */
    private fun toRequest(message: SupportMessage): AppFeedbackRequest {
        return AppFeedbackRequest(
            email = message.email,
            name = message.name,
            message = message.message
        )
    }
}
