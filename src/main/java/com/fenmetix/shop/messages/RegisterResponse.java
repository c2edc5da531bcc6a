/*
 * Registration result whose flag defaults to false; only the withConfirmationResent factory sets
 * it true.
 */
package com.fenmetix.shop.messages;

import com.fenmetix.app.shop.sdk.messages.Message;

public class RegisterResponse extends Message {
    private boolean wasConfirmationResent = false;

    public static RegisterResponse withConfirmationResent(){
        RegisterResponse response = new RegisterResponse();
        response.wasConfirmationResent = true;

        return response;
    }

    public boolean wasConfirmationResent() {
        return wasConfirmationResent;
    }
}
