/*
 * Ends a remove-black-list exchange without a separate handler. A timeout reports
 * RESPONSE_TIMEOUT, and a finished frame sets the shared stage and gives the caller a fixed
 * success message.
 */
package com.telvovex.sdk;

import com.telvovex.sdk.utility.KotlinUtils;

import java.io.ByteArrayInputStream;

/**
 * Helper class to handle the Lock operation callback
 */
class RemoveBlackListCallback implements ITelvovexSDKCallback
{

final TelvovexMobileSDK sdk;
    final TelvovexGattExchangeFrame frame;
    final ILockOperationCallback callback;

    RemoveBlackListCallback(final TelvovexMobileSDK sdk,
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
        // This uses the same stage value as the black list load in LoadBlackListCallback.
        sdk.mStage = 21;

        // onFrameComplete also fires when appendFrame returns false, so the isComplete check
        // decides; an incomplete frame leaves the caller without an answer.
        if (frame.isComplete())
        {
            new ByteArrayInputStream(frame.getData());

            Response response = new Response();

            KotlinUtils.bytesToHex(frame.getData());
            // The reported text ends with a space.
            response.setData("Successful remove black list ");
            callback.onSuccess(response);
        }
    }

}
