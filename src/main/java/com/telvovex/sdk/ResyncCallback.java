package com.telvovex.sdk;

/**
 * Helper class to handle the lock operation call back
 */
class ResyncCallback implements ITelvovexSDKCallback
{

/**
 * Handles a resync reply. The flag decides whether the SDK stage is reset.
 */
final TelvovexMobileSDK sdk;
    final boolean resyncCallbackFlag;
    final TelvovexGattExchangeFrame frame;
    final ILockOperationCallback callback;

    ResyncCallback(final TelvovexMobileSDK sdk,
                        final boolean resyncCallbackFlag,
                        final TelvovexGattExchangeFrame frame,
                        final ILockOperationCallback callback)
    {
        this.sdk = sdk;
        this.resyncCallbackFlag = resyncCallbackFlag;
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
        /*
         * Only update the stage of the lock if the resync callback flag is not true
         */
        if (resyncCallbackFlag == false)
        {
            sdk.mStage = 1;
        }

        sdk.handleResyncResponse(frame, callback);
    }

}
