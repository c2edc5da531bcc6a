/*
 * Routes a user-action reply to handleUserActionResponse with the frame, the caller's callback and
 * the output stream, and takes no action on timeout.
 */
package com.telvovex.sdk;

import java.io.ByteArrayOutputStream;

class UserActionPendingCallback implements ITelvovexSDKCallback
{

/**
 * Same handler as UserActionCallback, but this one leaves mStage unchanged.
 */
final TelvovexMobileSDK sdk;
    final ByteArrayOutputStream output;
    final TelvovexGattExchangeFrame frame;
    final ILockOperationCallback callback;


    UserActionPendingCallback(final TelvovexMobileSDK sdk,
                        final TelvovexGattExchangeFrame frame,
                        final ILockOperationCallback callback,
                        final ByteArrayOutputStream output)
    {
        this.sdk = sdk;
        this.frame = frame;
        this.callback = callback;
        this.output = output;
    }

    /**
     * Empty, so invalid or rejected data that TelvovexBleManager reports as a timeout reaches no
     * one, and the caller gets no error.
     */
    @Override
    public void onTimeout()
    {
    }

    @Override
    public void onFrameComplete()
    {
        TelvovexMobileSDK.handleUserActionResponse(sdk, frame, callback, output);
    }

}
