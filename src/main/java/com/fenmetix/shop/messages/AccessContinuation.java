/*
 * Wraps an AWS Cognito forgot-password continuation behind AccessContinuationInterface and passes
 * each call straight through; set the code and new password before continueTask, which submits
 * them.
 */
package com.fenmetix.shop.messages;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ForgotPasswordContinuation;

public class AccessContinuation implements AccessContinuationInterface {
    private ForgotPasswordContinuation forgotPasswordContinuation;

    public AccessContinuation(ForgotPasswordContinuation forgotPasswordContinuation) {
        this.forgotPasswordContinuation = forgotPasswordContinuation;
    }

    public void continueTask(){
        forgotPasswordContinuation.continueTask();
    }

    public void setPassword(String password){
        forgotPasswordContinuation.setPassword(password);
    }

    public void setVerificationCode(String code){
        forgotPasswordContinuation.setVerificationCode(code);
    }
}
