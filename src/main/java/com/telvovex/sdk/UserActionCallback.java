/*
 * Routes the reply to a user action. A timeout reports RESPONSE_TIMEOUT, and a finished frame sets
 * the stage and passes the frame, the caller's callback and the output stream to
 * handleUserActionResponse.
 */
package com.telvovex.sdk;

import java.io.ByteArrayOutputStream;

class UserActionCallback implements ITelvovexSDKCallback
{

final TelvovexMobileSDK sdk;
    /**
     * The stream given at construction goes unchanged to the handler; UserActionPendingCallback
     * takes the same kind of stream.
     */
    final ByteArrayOutputStream output;
    final TelvovexGattExchangeFrame frame;
    final ILockOperationCallback callback;

    UserActionCallback(final TelvovexMobileSDK sdk,
                        final TelvovexGattExchangeFrame frame,
                        final ILockOperationCallback callback,
                        final ByteArrayOutputStream output)
    {
        this.sdk = sdk;
        this.frame = frame;
        this.callback = callback;
        this.output = output;
    }

    @Override
    public void onTimeout()
    {
        sdk.callbackTimeOut(callback, ErrorCode.RESPONSE_TIMEOUT);
    }

    @Override
    public void onFrameComplete()
    {
        // Set before handleUserActionResponse runs. CardnetDeviceInfoCallback and ExchangeCommandCallback
        // set the same stage.
        sdk.mStage = 5;

        TelvovexMobileSDK.handleUserActionResponse(sdk, frame, callback, output);
    }

}
