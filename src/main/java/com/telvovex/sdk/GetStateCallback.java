/*
 * Routes the reply to a system-state request. TelvovexBleManager calls onTimeout for invalid or
 * rejected data, which reports RESPONSE_TIMEOUT. On a finished frame, it sets the stage to 9
 * before handleGetStateResponse receives the frame and the caller's callback.
 */
package com.telvovex.sdk;

/**
 * Helper class to handle the System state operation callback
 */
class GetStateCallback implements ITelvovexSDKCallback
{

final TelvovexMobileSDK sdk;
    final TelvovexGattExchangeFrame frame;
    final ILockOperationCallback callback;

    GetStateCallback(final TelvovexMobileSDK sdk,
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
        sdk.mStage = 9;

        TelvovexMobileSDK.handleGetStateResponse(sdk, frame, callback);
    }

}
