/*
 * Gathers the new password, the recovery code and the continuation that will submit them, so one
 * object carries everything a password reset needs.
 */
package com.fenmetix.shop.messages;

import com.fenmetix.app.shop.sdk.messages.Message;

public class ResetPasswordRequest extends Message {
    private String newPassword;
    private String recoveryCode;

    /**
     * Typed as the interface, so AccessContinuation or any other implementation fits; it is
     * package-private, unlike the other fields.
     */
    AccessContinuationInterface continuation;

    public String getRecoveryCode() {
        return recoveryCode;
    }

    public void setRecoveryCode(String recoveryCode) {
        this.recoveryCode = recoveryCode;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public AccessContinuationInterface getContinuation() {
        return continuation;
    }

    public void setContinuation(AccessContinuationInterface continuation) {
        this.continuation = continuation;
    }

    /**
     * Unlike AccessRequest, values are stored exactly as given, without trimming.
     */
    public ResetPasswordRequest withNewPassword(String newPassword){
        setNewPassword(newPassword);
        return this;
    }
    public ResetPasswordRequest withContinuation(AccessContinuationInterface continuation){
        setContinuation(continuation);
        return this;
    }

    public ResetPasswordRequest withRecoveryCode(String recoveryCode){
        setRecoveryCode(recoveryCode);
        return this;
    }

    @Override
    public String toString() {
        return "ResetPasswordRequest{" +
                "newPassword='" + newPassword + '\'' +
                ", continuation=" + continuation +
                ", recoveryCode='" + recoveryCode + '\'' +
                '}';
    }
}
