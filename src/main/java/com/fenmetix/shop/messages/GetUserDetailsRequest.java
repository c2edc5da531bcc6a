package com.fenmetix.shop.messages;

import com.fenmetix.app.shop.sdk.messages.Message;

/**
 * The user, by email, whose attributes are fetched.
 */
public class GetUserDetailsRequest extends Message {
    private String email;

    public String getEmail() {
        return email;
    }
}
