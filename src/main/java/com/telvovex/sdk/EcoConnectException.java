package com.telvovex.sdk;

/**
 * Thrown when the SDK refuses a call; carries the reason.
 */
public class EcoConnectException extends RuntimeException
{
	private final ErrorCode errorCode;

	public EcoConnectException(ErrorCode errorCode)
	{
		super(errorCode.getErrorMessage());
		this.errorCode = errorCode;
	}
}
