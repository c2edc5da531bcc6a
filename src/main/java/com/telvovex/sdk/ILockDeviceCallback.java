/*
 * Every event names the device it concerns. onError also carries a message and an ErrorCode, and
 * onServicesDiscovered carries a flag saying whether optional services were found.
 */
package com.telvovex.sdk;

/**
 * Receives the connection events of a Telvovex device (relayed by DeviceCallback).
 */
public interface ILockDeviceCallback
{
	void onBonded(ITelvovexBluetoothDevice device);

	void onBondingFailed(ITelvovexBluetoothDevice device);

	void onBondingRequired(ITelvovexBluetoothDevice device);

	void onDeviceConnected(ITelvovexBluetoothDevice device);

	void onDeviceConnecting(ITelvovexBluetoothDevice device);

	void onDeviceDisconnected(ITelvovexBluetoothDevice device);

	void onDeviceDisconnecting(ITelvovexBluetoothDevice device);

	void onDeviceNotSupported(ITelvovexBluetoothDevice device);

	void onDeviceReady(ITelvovexBluetoothDevice device);

	/**
	 * Pairs the free-text message with an ErrorCode constant the caller can branch on.
	 */
	void onError(ITelvovexBluetoothDevice device, String message, ErrorCode errorCode);

	void onLinkLossOccurred(ITelvovexBluetoothDevice device);

	void onServicesDiscovered(ITelvovexBluetoothDevice device, boolean optionalServicesFound);
}
