/*
 * Carries the user id for a forgot-password call, lower-cased when set.
 */
package com.fenmetix.shop.messages;

import com.fenmetix.app.shop.sdk.messages.Message;

public class ForgotPasswordRequest extends Message {
    String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        // userId must not be null, since toLowerCase on null throws NullPointerException.
        this.userId = userId.toLowerCase();
    }

    public ForgotPasswordRequest withUserId(String userId){
        setUserId(userId);
        return this;
    }

    @Override
    public String toString() {
        return "ForgotPasswordRequest{" +
                "userId='" + userId + '\'' +
                '}';
    }
}
