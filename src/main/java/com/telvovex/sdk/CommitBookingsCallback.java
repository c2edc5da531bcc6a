/*
 * Ends a commit-bookings exchange. A timeout reports RESPONSE_TIMEOUT, and a finished frame sets
 * the stage to 25 and passes a fixed success message to the caller.
 */
package com.telvovex.sdk;

import java.io.ByteArrayInputStream;

class CommitBookingsCallback implements ITelvovexSDKCallback
{

final TelvovexMobileSDK sdk;
    final TelvovexGattExchangeFrame frame;
    final ILockOperationCallback callback;

    CommitBookingsCallback(final TelvovexMobileSDK sdk,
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
        sdk.mStage = 25;

        // onFrameComplete also runs when appendFrame returns false, so success needs isComplete;
        // if that is false, the caller hears nothing from this call.
        if (frame.isComplete())
        {
            new ByteArrayInputStream(frame.getData());

            Response response = new Response();
            response.setData("Successful booking committed");

            callback.onSuccess(response);
        }
    }

}
