package com.fenmetix.shop.messages;

import com.fenmetix.app.shop.sdk.messages.Message;

/**
 * The current and the new password of the signed-in user.
 */
public class ChangePasswordRequest extends Message {
    private String oldPassword;
    private String newPassword;

    public String getOldPassword() {
        return oldPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }
}
