/*
 * A paused password reset: set code and password, then continue.
 */
package com.fenmetix.shop.messages;

public interface AccessContinuationInterface {
    void continueTask();
    void setPassword(String password);
    void setVerificationCode(String code);
}
