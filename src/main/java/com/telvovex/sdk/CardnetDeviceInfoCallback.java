/*
 * Routes one exchange reply. A timeout, which TelvovexBleManager raises for invalid or rejected
 * data, reports RESPONSE_TIMEOUT. A finished frame sets the shared stage and is then read by
 * handleExchangeCommandResponse.
 */
package com.telvovex.sdk;

class CardnetDeviceInfoCallback implements ITelvovexSDKCallback
{

/**
 * Like ExchangeCommandCallback, but it always passes the fixed arguments 79 and 0 to the exchange
 * handler.
 */
final TelvovexMobileSDK sdk;
    final TelvovexGattExchangeFrame frame;
    final ILockOperationCallback callback;

    CardnetDeviceInfoCallback(final TelvovexMobileSDK sdk,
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
        // ExchangeCommandCallback and UserActionCallback also set stage 5, so all three paths end
        // in one stage.
        sdk.mStage = 5;

        TelvovexMobileSDK.handleExchangeCommandResponse(sdk, frame, callback, 79, 0);
    }

}
