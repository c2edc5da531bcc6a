/*
 * Routes the reply to a get-config request. A timeout reports RESPONSE_TIMEOUT, and a finished
 * frame sets the stage to 19 before handleGetConfigResponse receives the frame and the caller's
 * callback.
 */
package com.telvovex.sdk;

class GetConfigCallback implements ITelvovexSDKCallback
{

final TelvovexMobileSDK sdk;
    final TelvovexGattExchangeFrame frame;
    final ILockOperationCallback callback;

    GetConfigCallback(final TelvovexMobileSDK sdk,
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
        sdk.mStage = 19;

        TelvovexMobileSDK.handleGetConfigResponse(sdk, frame, callback);
    }

}
