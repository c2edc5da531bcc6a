/*
 * Routes the reply to a read-bookings request. A timeout reports RESPONSE_TIMEOUT, and a finished
 * frame sets the stage to 23 before handleReadBookingsResponse receives the frame, the caller's
 * callback and the two stored options.
 */
package com.telvovex.sdk;

class ReadBookingsCallback implements ITelvovexSDKCallback
{

final TelvovexMobileSDK sdk;
    /**
     * enabled and state are kept from construction and passed through unchanged to the handler.
     */
    final boolean enabled;
    final int state;
    final TelvovexGattExchangeFrame frame;
    final ILockOperationCallback callback;

    ReadBookingsCallback(final TelvovexMobileSDK sdk,
                        final TelvovexGattExchangeFrame frame,
                        final ILockOperationCallback callback,
                        final boolean enabled,
                        final int state)
    {
        this.sdk = sdk;
        this.frame = frame;
        this.callback = callback;
        this.enabled = enabled;
        this.state = state;
    }

    @Override
    public void onTimeout()
    {
        sdk.callbackTimeOut(callback, ErrorCode.RESPONSE_TIMEOUT);
    }

    @Override
    public void onFrameComplete()
    {
        sdk.mStage = 23;

        TelvovexMobileSDK.handleReadBookingsResponse(sdk, frame, callback, enabled, state);
    }
}
