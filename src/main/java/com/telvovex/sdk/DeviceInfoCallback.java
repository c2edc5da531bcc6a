/*
 * Routes the reply to a device-info request. A timeout reports RESPONSE_TIMEOUT through the SDK.
 * Once TelvovexBleManager reports the frame finished, it sets the stage to 11 and hands the frame
 * and the caller's callback to handleGetDeviceInfoResponse.
 */
package com.telvovex.sdk;

/**
 * Helper class to handle the Device info operation callback
 */
class DeviceInfoCallback implements ITelvovexSDKCallback
{

final TelvovexMobileSDK sdk;
    final TelvovexGattExchangeFrame frame;
    final ILockOperationCallback callback;

    DeviceInfoCallback(final TelvovexMobileSDK sdk,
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
        sdk.mStage = 11;

        TelvovexMobileSDK.handleGetDeviceInfoResponse(sdk, frame, callback);
    }

}
