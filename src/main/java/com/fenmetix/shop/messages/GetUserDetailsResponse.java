package com.fenmetix.shop.messages;

import com.fenmetix.app.shop.sdk.messages.Message;

import java.util.Map;

/**
 * The user's attributes as the Cognito SDK returns them.
 */
public class GetUserDetailsResponse extends Message {
    private Map<String, String> userAttributes;

    public GetUserDetailsResponse withUserAttributes(Map<String, String> userAttributes){
        this.userAttributes = userAttributes;
        return this;
    }
}
