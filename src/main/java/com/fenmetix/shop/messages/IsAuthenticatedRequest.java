package com.fenmetix.shop.messages;

import com.fenmetix.app.shop.sdk.messages.Message;

/**
 * Names the Cognito user whose cached session is to be refreshed.
 */
public class IsAuthenticatedRequest extends Message {
    private String userId;

    public String getUserId() {
        return userId;
    }

    public IsAuthenticatedRequest withUserId(String userId){
        this.userId = userId;
        return this;
    }
}
