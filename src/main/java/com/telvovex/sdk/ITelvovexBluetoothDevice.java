package com.telvovex.sdk;

import android.os.Parcelable;

import com.telvovex.sdk.entities.ILockerConfiguration;

/**
 * Interface to allow interactions with Telvovex Smart Locks
 */
public interface ITelvovexBluetoothDevice extends ITelvovexBaseBluetoothDevice, Parcelable
{
	/**
	 * Authenticates with the Smart Lock.
	 * @param callback The callback that receives the result of the operation.
	 */
	void authenticate(ILockOperationCallback callback);

	/**
	 * Reads general data from the Smart Lock.
	 * @param callback The callback that receives the result of the operation.
	 */
	void cardnetDeviceInfo(ILockOperationCallback callback);

	/**
	 * Issues the commit booking request on the Lock.
	 * @param callback The callback that receives the result of the operation.
	 * @param siteKeyAcceptance The site key acceptance flag.
	 * @param siteKeyHash       The site key hash value.
	 */
	void commitBookingRequest(ILockOperationCallback callback, boolean siteKeyAcceptance, int siteKeyHash);

	/**
	 * Sends a encoded request packet to the Smart Lock
	 * @param callback            The callback that receives the result of the operation.
	 * @param siteIdentifier      Site identifier value.
	 * @param timeStamp           Date and Time value.
	 * @param randomNumber        Random number from previous response.
	 * @param compressionMode     Requested compression mode.
	 * @param requestGeneralNames Requested general names.
	 */
	void getConfigRequest(ILockOperationCallback callback, String siteIdentifier, int timeStamp, byte[] randomNumber, int compressionMode, byte[] requestGeneralNames);

	/**
	 * Processes a encoded response packet from the Smart Lock.
	 * @param callback The callback that receives the result of the operation.
	 */
	void getConfigResponse(ILockOperationCallback callback);

	/**
	 * Requests the state of the lock from the Smart Lock
	 * @param callback The callback that receives the result of the operation.
	 */
	void getState(ILockOperationCallback callback);

	/**
	 * Locks the Smart Lock with the supplied pin
	 * @param callback The callback that receives the result of the operation.
	 */
	void lock(byte[] pin, ILockOperationCallback callback);

	/**
	 * Reads the advanced config information from the Smart Lock
	 * @param callback The callback that receives the result of the operation.
	 */
	void readAdvanceConfiguration(byte[] pin, ILockOperationCallback callback);

	/**
	 * Issues the read bookings request on the Lock.
	 * @param callback          The callback that receives the result of the operation.
	 * @param siteKeyAcceptance The site key acceptance flag.
	 * @param siteKeyHash       The site key hash value.
	 */
	void readBookingRequest(ILockOperationCallback callback, boolean siteKeyAcceptance, int siteKeyHash);

	/**
	 * Reads the bookings requests from the Smart Lock
	 * @param callback The callback that receives the result of the operation.
	 */
	void readBookings(byte[] pin, ILockOperationCallback callback);

	/**
	 * Reads the config from the Smart Lock
	 * @param callback The callback that receives the result of the operation.
	 */
	void readConfiguration(byte[] pin, ILockOperationCallback callback);

	/**
	 * Reads the date and time from the Smart Lock
	 * @param callback The callback that receives the result of the operation.
	 */
	void readDateTime(ILockOperationCallback callback);

	/**
	 * Removes a uid from the black list in the lock.
	 * @param callback The callback that receives the result of the operation.
	 */
	void removeBlackList(ILockOperationCallback callback, byte[] uid, int uidLength);

	/**
	 * Sets a uid to the black list in the lock.
	 * @param callback The callback that receives the result of the operation.
	 */
	void setBlackList(ILockOperationCallback callback, byte[] uid, int uidLength);

	/**
	 * Prepares the set config request package.
	 * @param callback            The callback that receives the result of the operation.
	 * @param siteIdentifier      Site identifier string.
	 * @param requestGeneralNames Requested general names.
	 * @param configData          Item configuration data.
	 */
	void setConfigRequest(ILockOperationCallback callback, String siteIdentifier, byte[] requestGeneralNames, byte[] configData);

	/**
	 * Issues the set date/time request on the Lock.
	 * @param callback The callback that receives the result of the operation.
	 */
	void setDateTimeRequest(ILockOperationCallback callback);

	/**
	 * Issues a test to see if the BLE Device is actually a Telvovex Smart Lock
	 * @param callback The callback that receives the result of the operation.
	 */
	void testConnection(ILockOperationCallback callback);

	/**
	 * Unlocks the Smart Lock with the supplied pin
	 * @param pin      The code to authorise the event.
	 * @param callback The callback that receives the result of the operation.
	 */
	void unlock(byte[] pin, ILockOperationCallback callback);

	/**
	 * Writes the given configuration to the connected Telvovex Smart Lock.
	 * @param pin the pin of the lock
	 * @param configuration The configuration to be written to the Smart Lock
	 * @param callback The call back that will be fired when the operation has completed
	 */
	void writeConfiguration(byte[] pin, ILockerConfiguration configuration, ILockOperationCallback callback);

}
