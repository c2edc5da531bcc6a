package com.telvovex.sdk;

/**
 * Result of a successful lock operation, handed to ILockOperationCallback.onSuccess.
 */
public class Response
{
	private String data;

	public void setData(String data)
	{
		this.data = data;
	}
}
