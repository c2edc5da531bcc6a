/*
 * Ends a load-black-list exchange without a separate handler. A timeout reports RESPONSE_TIMEOUT,
 * and a finished frame sets the stage and sends a fixed success message to the caller.
 */
package com.telvovex.sdk;

import java.io.ByteArrayInputStream;

class LoadBlackListCallback implements ITelvovexSDKCallback
{

final TelvovexMobileSDK sdk;
    final TelvovexGattExchangeFrame frame;
    final ILockOperationCallback callback;

    LoadBlackListCallback(final TelvovexMobileSDK sdk,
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
        // This uses the same stage value as the black list removal in RemoveBlackListCallback.
        sdk.mStage = 21;

        // Success needs isComplete because onFrameComplete also fires when appendFrame returns
        // false; an incomplete frame gives the caller no answer.
        if (frame.isComplete())
        {
            new ByteArrayInputStream(frame.getData());

            Response response = new Response();
            response.setData("Successful load black list entry");

            callback.onSuccess(response);
        }
    }

}
