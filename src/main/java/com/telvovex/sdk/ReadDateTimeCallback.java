package com.telvovex.sdk;

/**
 * Helper class to handle the Read Date and Time operation callback
 */
class ReadDateTimeCallback implements ITelvovexSDKCallback
{

/**
 * Holds the frame and callback for one date and time read.
 */
final TelvovexMobileSDK sdk;
    final TelvovexGattExchangeFrame frame;
    final ILockOperationCallback callback;

    ReadDateTimeCallback(final TelvovexMobileSDK sdk,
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
        // SetDateTimeCallback sets the same value, so a time read and a time sync end in the same
        // stage.
        sdk.mStage = 13;

        TelvovexMobileSDK.handleReadDateTimeResponse(sdk, frame, callback);
    }

}
