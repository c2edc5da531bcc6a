package com.telvovex.sdk;

/**
 * Receives the end of one request/reply exchange over GATT (see TelvovexBleManager).
 */
interface ITelvovexSDKCallback
{
    /**
     * The reply was rejected or is invalid.
     */
    void onTimeout();

    /**
     * The reply frame is assembled, or its collection ended (check the frame's isComplete()).
     */
    void onFrameComplete();
}
