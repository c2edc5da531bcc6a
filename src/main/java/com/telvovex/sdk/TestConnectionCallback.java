/*
 * Routes the reply to a test-connection request. TelvovexBleManager calls onTimeout for invalid or
 * rejected data, which reports RESPONSE_TIMEOUT. On a finished frame, it sets the stage to 7 and
 * hands the frame and the caller's callback to handleTestConnectionResponse.
 */
package com.telvovex.sdk;

/**
 * Helper class to handle the Lock operation callback
 */
class TestConnectionCallback implements ITelvovexSDKCallback
{

final TelvovexMobileSDK sdk;
    final TelvovexGattExchangeFrame frame;
    final ILockOperationCallback callback;

    TestConnectionCallback(final TelvovexMobileSDK sdk,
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
        sdk.mStage = 7;

        TelvovexMobileSDK.handleTestConnectionResponse(sdk, frame, callback);
    }

}
