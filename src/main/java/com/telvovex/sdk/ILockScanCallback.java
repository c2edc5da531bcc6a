package com.telvovex.sdk;

/**
 * Receives the results of a scan for Telvovex devices.
 */
public interface ILockScanCallback
{
	void onDeviceFound(ITelvovexBluetoothDevice device);

	void onScanFailed(ErrorCode errorCode);

	void onScanComplete();
}
