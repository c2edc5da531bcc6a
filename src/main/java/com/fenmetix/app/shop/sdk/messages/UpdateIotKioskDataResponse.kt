/*
 * Response type with no fields, extending Message rather than ResponseMessage.
 */
package com.fenmetix.app.shop.sdk.messages

class UpdateIotKioskDataResponse : Message()
