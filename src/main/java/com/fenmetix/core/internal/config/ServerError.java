/*
 * Error ids the backend reports in HTTP response headers, each exposed through BackendError with
 * its name as id and its declaration position as code.
 */
package com.fenmetix.core.internal.config;

/**
 *
 * Contains all the known Error IDs that can be sent by the backend server
 *
 */
public enum ServerError implements BackendError {

	TINKER_ERROR,
	TICKET_NOT_FOUND,
	TICKET_EXPIRED,
	CLIENT_PUBLIC_KEY_MALFORMATTED,
	TOKEN_ERROR,
	REDEMPTION_NOT_ALLOWED,
	REQUEST_BODY_MISSING,
	REQUEST_INVALID,
	VAULT_FAIL,
	VAULT_COMMUNICATION_FAIL,
	DEVICE_NOT_FOUND;

	public static final String ERROR_HTTP_HEADER_FIELD = "FENMETIX_ERROR";
	public static final String ERROR_DETAIL_HTTP_HEADER_FIELD = "FENMETIX_ERROR_DETAIL";
	public static final String ERROR_DESCRIPTION_HTTP_HEADER_FIELD = "FENMETIX_ERROR_DESCRIPTION";

	@Override
	public String id() {
		return name();
	}

	/**
	 * Codes follow declaration order, so inserting or reordering constants changes the code of
	 * later ones.
	 */
	@Override
	public int code() {
		return ordinal();
	}

	/**
	 * Unlike valueOf, an unknown or null name returns null instead of throwing.
	 */
	static ServerError getForName(String name) {
		for (ServerError error : values()) {
			if (error.name().equals(name))
				return error;
		}
		return null;
	}

}
