/*
 * Each constant carries one fixed human-readable message, set once in the constructor and read by
 * getErrorMessage. EcoConnectException uses that message as its exception message and keeps the
 * constant.
 */
package com.telvovex.sdk;

/**
 * Reasons an SDK call or a lock operation fails.
 */
public enum ErrorCode
{
	/**
	 * TelvovexMobileSDK reports this for a short reply, a reply to another command, a failed
	 * status, a reply that cannot be parsed, and an unknown request type.
	 */
	UNKNOWN_ISSUE("Unknown issue"),
	/**
	 * Passed by the reply callbacks' onTimeout. StartConfigCallback reports START_CONFIG_FAILED
	 * instead.
	 */
	RESPONSE_TIMEOUT("The device did not answer in time"),
	/**
	 * Also sent when the lock's CMAC answer to a configuration write does not match.
	 */
	START_CONFIG_FAILED("Starting the configuration failed"),
	CALLBACK_NOT_INITIALIZED("The callback is not initialized"),
	MISSING_ARGUMENT("A required argument is missing"),
	INVALID_CONTEXT_ARGUMENT("The context must be the Application"),
	AUTHENTICATION_KEY_MISSING("The authentication key is missing"),
	DIFFERENT_FACTORY_ID("The device belongs to a different factory id"),
	/**
	 * isLicenceValid needs a licence and a privilege other than NONE. Without them, operations are
	 * refused with this code.
	 */
	INVALID_LICENCE("The licence does not allow this operation"),
	DEVICE_NOT_CONNECTED("The device is not connected"),
	CONCURRENT_OPERATION_NOT_ALLOWED("Another operation is running"),
	SCAN_FAILED_ALREADY_STARTED("Scan failed: already started"),
	SCAN_FAILED_APPLICATION_REGISTRATION_FAILED("Scan failed: application registration failed"),
	SCAN_FAILED_INTERNAL_ERROR("Scan failed: internal error"),
	SCAN_FAILED_FEATURE_UNSUPPORTED("Scan failed: feature unsupported"),
	SCAN_FAILED_OUT_OF_HARDWARE_RESOURCES("Scan failed: out of hardware resources"),
	SCAN_FAILED_SCANNING_TOO_FREQUENTLY("Scan failed: scanning too frequently"),
	GATT_SUCCESS("GATT success"),
	GATT_ERROR("GATT error"),
	GATT_CONN_L2C_FAILURE("GATT connection L2CAP failure"),
	GATT_CONN_TIMEOUT("GATT connection timeout"),
	GATT_CONN_TERMINATE_PEER_USER("GATT connection terminated by the peer"),
	GATT_CONN_TERMINATE_LOCAL_HOST("GATT connection terminated by the local host"),
	GATT_CONN_LMP_TIMEOUT("GATT connection LMP timeout"),
	GATT_CONN_FAIL_ESTABLISH("GATT connection could not be established"),
	GATT_CONN_CANCEL("GATT connection cancelled");

	private final String errorMessage;

	ErrorCode(String errorMessage)
	{
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}
}
