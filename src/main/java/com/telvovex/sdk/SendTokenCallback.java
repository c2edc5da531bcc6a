/*
 * Routes the reply to a send-token request. TelvovexBleManager calls onTimeout for invalid or
 * rejected data, which reports RESPONSE_TIMEOUT. On a finished frame, it sets the stage to 3 and
 * hands the frame and the caller's callback to handleSendTokenResponse.
 */
package com.telvovex.sdk;

class SendTokenCallback implements ITelvovexSDKCallback
{

final TelvovexMobileSDK sdk;
    final TelvovexGattExchangeFrame frame;
    final ILockOperationCallback callback;

    SendTokenCallback(final TelvovexMobileSDK sdk,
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
        sdk.mStage = 3;

        TelvovexMobileSDK.handleSendTokenResponse(sdk, frame, callback);
    }

}
