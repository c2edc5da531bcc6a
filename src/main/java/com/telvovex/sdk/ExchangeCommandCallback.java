/*
 * Routes the reply to an exchange command. A timeout reports RESPONSE_TIMEOUT, and a finished
 * frame sets the stage to 5 and hands the frame to handleExchangeCommandResponse.
 */
package com.telvovex.sdk;

class ExchangeCommandCallback implements ITelvovexSDKCallback
{

final TelvovexMobileSDK sdk;
    final TelvovexGattExchangeFrame frame;
    final ILockOperationCallback callback;
    /**
     * Both ints are passed unchanged to the handler; CardnetDeviceInfoCallback is the variant that
     * fixes them.
     */
    final int first;
    final int second;

    ExchangeCommandCallback(TelvovexMobileSDK sdk,
                        TelvovexGattExchangeFrame frame,
                        ILockOperationCallback callback, int first, int second)
    {
        this.sdk = sdk;
        this.frame = frame;
        this.callback = callback;
        this.first = first;
        this.second = second;
    }

    @Override
    public void onTimeout()
    {
        sdk.callbackTimeOut(callback, ErrorCode.RESPONSE_TIMEOUT);
    }

    @Override
    public void onFrameComplete()
    {
        sdk.mStage = 5;

        TelvovexMobileSDK.handleExchangeCommandResponse(sdk, frame, callback, first, second);
    }
}
