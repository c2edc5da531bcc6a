package com.telvovex.sdk;

import android.app.Application;
import android.bluetooth.BluetoothDevice;

import com.telvovex.sdk.enums.LockerOperatingMode;
import com.telvovex.sdk.enums.SDKPrivilege;

import java.util.Date;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

/**
 * A scanned Telvovex device: its advertised values, its connection and the operations every
 * device offers.
 */
public interface ITelvovexBaseBluetoothDevice
{
	/**
	 * Connects to the device; the callback receives the connection events.
	 */
	void connect(Application context, ILockDeviceCallback callback);

	void disconnect();

	void cancelCurrentOperation();

	/**
	 * Reads the device information.
	 * @param callback The callback that receives the result of the operation.
	 */
	void getInfo(ILockOperationCallback callback);

	int getActionType();

	Date getAdvertisementTime();

	int getAdvertisementType();

	int getBatteryStatus();

	SDKPrivilege getCurrentPrivilege();

	BluetoothDevice getDevice();

	int getDeviceType();

	int getDoorState();

	String getFactoryId();

	Date getLockTimeUTC();

	int getLockerNumber();

	int getLockerState();

	LockerOperatingMode getOperatingMode();

	ScanResult getScanResult();

	String getUuid();

	boolean isBatteryAlarm();

	boolean isBreakInAlarm();

	boolean isConnected();

	boolean isOperationRunning();

	boolean isTimeIncorrect();

	void setAdvertisementTime(Date advertisementTime);

	void setDevice(BluetoothDevice device);

	void setLockerNumber(int lockerNumber);

	void setLockerState(int lockerState);

	void setScanResult(ScanResult scanResult);

	void setUuid(String uuid);
}
