package com.telvovex.sdk;

/**
 * Call back for handling the results of any LockOperation
 */
public interface ILockOperationCallback
{
	/**
	 *
	 * @param response the response
	 */
	void onSuccess(Response response);
	/**
	 *
	 * @param errorCode the error code
	 */
	void onFailed(ErrorCode errorCode);
}
