/*
 * Counts authentication retries over time: each tick of this Android countdown adds one to the
 * SDK's shared mAuthRetries field, and reaching the end does nothing more.
 */
package com.telvovex.sdk;

import android.os.CountDownTimer;

class AuthRetryTimer extends CountDownTimer
{

final TelvovexMobileSDK sdk;

    AuthRetryTimer(TelvovexMobileSDK sdk, long millisInFuture, long countDownInterval)
    {
        super(millisInFuture, countDownInterval);
        this.sdk = sdk;
    }

    @Override
    public void onTick(long l)
    {
        sdk.mAuthRetries++;
    }

    @Override
    public void onFinish()
    {

    }
}
