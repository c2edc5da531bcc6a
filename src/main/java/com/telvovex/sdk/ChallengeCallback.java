/*
 * Routes the reply to a challenge request. TelvovexBleManager calls onTimeout for invalid or
 * rejected data, which reports RESPONSE_TIMEOUT. It calls onFrameComplete when the frame is done,
 * which sets the stage to 15 before handleGetChallengeResponse receives the frame and the caller's
 * callback.
 */
package com.telvovex.sdk;

/**
 * Helper class used to handle the Challenge callback
 */
class ChallengeCallback implements ITelvovexSDKCallback
{

final TelvovexMobileSDK sdk;
    final TelvovexGattExchangeFrame frame;
    final ILockOperationCallback callback;

    ChallengeCallback(final TelvovexMobileSDK sdk,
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
        sdk.mStage = 15;

        TelvovexMobileSDK.handleGetChallengeResponse(sdk, frame, callback);
    }

}
