package com.fenmetix.shop.messages;

import com.fenmetix.app.shop.sdk.messages.Message;

/**
 * The user to confirm and the confirmation code sent to them at sign-up.
 */
public class ConfirmUserRequest extends Message {
    private String userId;
    private String confirmationCode;

    public String getUserId() {
        return userId;
    }

    public String getConfirmationCode() {
        return confirmationCode;
    }
}
