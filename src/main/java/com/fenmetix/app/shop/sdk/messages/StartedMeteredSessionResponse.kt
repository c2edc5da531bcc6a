/*
 * Response message with no fields beyond those inherited from ResponseMessage.
 */
package com.fenmetix.app.shop.sdk.messages

class StartedMeteredSessionResponse : ResponseMessage()
