/*
 * Returns the continuation produced by a forgot-password call so the caller can later give it the
 * verification code and new password; the with method chains through the setter.
 */
package com.fenmetix.shop.messages;

import com.fenmetix.app.shop.sdk.messages.Message;

public class ForgotPasswordResponse extends Message {
    AccessContinuation accessContinuation;

    public AccessContinuation getAccessContinuation() {
        return accessContinuation;
    }

    public void setAccessContinuation(AccessContinuation continuation) {
        this.accessContinuation = continuation;
    }

    public ForgotPasswordResponse withAccessContinuation(AccessContinuation continuation){
        setAccessContinuation(continuation);
        return this;
    }

    @Override
    public String toString() {
        return "ForgotPasswordResponse{" +
                "accessContinuation=" + accessContinuation +
                '}';
    }
}
