/*
 * Routes the reply to a mutual-authentication request. A timeout reports RESPONSE_TIMEOUT, and a
 * finished frame sets the stage to 17 before handleMutualAuthResponse receives the frame, the
 * caller's callback and the payload.
 */
package com.telvovex.sdk;

/**
 * Helper class to handle the mutual Auth callback
 */
class MutualAuthCallback implements ITelvovexSDKCallback
{

final TelvovexMobileSDK sdk;
    final TelvovexGattExchangeFrame frame;
    final ILockOperationCallback callback;
    /**
     * These bytes are fixed at construction and passed unchanged to the handler alongside the
     * reply.
     */
    final byte[] payload;

    MutualAuthCallback(final TelvovexMobileSDK sdk,
                       final TelvovexGattExchangeFrame frame,
                       final ILockOperationCallback callback,
                       final byte[] payload)
    {
        this.sdk = sdk;
        this.frame = frame;
        this.callback = callback;
        this.payload = payload;
    }

    @Override
    public void onTimeout()
    {
        sdk.callbackTimeOut(callback, ErrorCode.RESPONSE_TIMEOUT);
    }

    @Override
    public void onFrameComplete()
    {
        sdk.mStage = 17;

        TelvovexMobileSDK.handleMutualAuthResponse(sdk, frame, callback, payload);
    }

}
