/*
 * Ends a set-date-time exchange. A timeout reports RESPONSE_TIMEOUT, and a finished frame sets the
 * stage to 13 and, while holding the SDK's lock, reports a fixed success message.
 */
package com.telvovex.sdk;

import java.io.ByteArrayInputStream;

/**
 * Helper class to handle the lock call back
 */
class SetDateTimeCallback implements ITelvovexSDKCallback
{

final TelvovexMobileSDK sdk;
    final TelvovexGattExchangeFrame frame;
    final ILockOperationCallback callback;

    SetDateTimeCallback(final TelvovexMobileSDK sdk,
                       final TelvovexGattExchangeFrame frame,
                       final ILockOperationCallback callback)
    {
        this.sdk = sdk;
        this.frame = frame;
        this.callback = callback;
    }

    @Override
    public void onTimeout()
    {
        sdk.callbackTimeOut(callback, ErrorCode.RESPONSE_TIMEOUT);
    }

    @Override
    public void onFrameComplete()
    {
        sdk.mStage = 13;

        // The completeness check and onSuccess run under the SDK's monitor, so other code
        // synchronized on the same SDK waits until the caller's callback returns.
        synchronized (sdk)
        {
            if (frame.isComplete())
            {
                new ByteArrayInputStream(frame.getData());

                Response response = new Response();
                response.setData("Time synced successfully");

                callback.onSuccess(response);
            }

        }
    }

}
