/*
 * Routes the reply to a start-config request. Once the frame is finished, it sets the stage to 27
 * and carries the code, key and nonce given at construction to handleSetConfigResponse.
 */
package com.telvovex.sdk;

/**
 * Helper class to handle the Start of Config operation callback
 */
class StartConfigCallback implements ITelvovexSDKCallback
{

final TelvovexMobileSDK sdk;
    final String code;
    final byte[] key;
    final byte[] nonce;
    final TelvovexGattExchangeFrame frame;
    final ILockOperationCallback callback;

    StartConfigCallback(final TelvovexMobileSDK sdk,
                       final TelvovexGattExchangeFrame frame,
                       final ILockOperationCallback callback,
                       final String code,
                       final byte[] key,
                       final byte[] nonce)
    {
        this.sdk = sdk;
        this.frame = frame;
        this.callback = callback;
        this.code = code;
        this.key = key;
        this.nonce = nonce;
    }

    @Override
    public void onTimeout()
    {
        // Unlike the other callbacks, a timeout here reports START_CONFIG_FAILED instead of
        // RESPONSE_TIMEOUT, so the caller sees a config-specific error.
        sdk.callbackTimeOut(callback, ErrorCode.START_CONFIG_FAILED);
    }

    @Override
    public void onFrameComplete()
    {
        sdk.mStage = 27;

        TelvovexMobileSDK.handleSetConfigResponse(sdk, frame, callback, code, key, nonce);
    }

}
