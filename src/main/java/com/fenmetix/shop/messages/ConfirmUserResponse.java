package com.fenmetix.shop.messages;

import com.fenmetix.app.shop.sdk.messages.Message;

/**
 * An instance is the whole result; this class adds no fields.
 */
public class ConfirmUserResponse extends Message {
    // Left blank on purpose. Just to hint that the request was properly processed and
    // no error occurred.
}
