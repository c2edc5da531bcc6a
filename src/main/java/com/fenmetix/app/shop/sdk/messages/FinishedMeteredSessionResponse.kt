/*
 * Reply to a finished-session request; adds no fields of its own.
 */
package com.fenmetix.app.shop.sdk.messages

class FinishedMeteredSessionResponse : ResponseMessage()
