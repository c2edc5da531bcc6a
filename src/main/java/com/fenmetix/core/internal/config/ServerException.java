/*
 * Unchecked exception for backend failures, built either from an error id string via create or
 * from the error headers of a response via checkHeaders, which throws it.
 */
package com.fenmetix.core.internal.config;

import java.util.List;
import java.util.Map;

public class ServerException extends RuntimeException {

	private static final long serialVersionUID = 6851219294586797195L;

	private ServerError error;

	/**
	 * Known ids give messages like "TICKET_EXPIRED: x" with no detail or "TICKET_EXPIRED: d, x"
	 * with one; an unknown id gives valueOf's message instead; either way getError() stays null.
	 */
	public static ServerException create(String errorId, String errorDetail, String errorDescription) {
		try {
			ServerError error = ServerError.valueOf(errorId);
			if (errorDetail == null)
				return new ServerException(error + ": " + errorDescription);
			else
				return new ServerException(error + ": " + errorDetail + ", " + errorDescription);
		}
		catch (IllegalArgumentException e) {
			return new ServerException(e.getMessage());
		}
	}

	public static void checkHeaders(Map<String, List<String>> headerFields) {
		if (headerFields.containsKey(ServerError.ERROR_HTTP_HEADER_FIELD)) {
			// Only the first value of each header is used, and an unrecognised id leaves the error
			// null.
			ServerError error = ServerError.getForName(headerFields.get(ServerError.ERROR_HTTP_HEADER_FIELD).get(0));
			String detail = null;
			if (headerFields.containsKey(ServerError.ERROR_DETAIL_HTTP_HEADER_FIELD))
				detail = headerFields.get(ServerError.ERROR_DETAIL_HTTP_HEADER_FIELD).get(0);

			String description = null;
			if (headerFields.containsKey(ServerError.ERROR_DESCRIPTION_HTTP_HEADER_FIELD))
				description = headerFields.get(ServerError.ERROR_DESCRIPTION_HTTP_HEADER_FIELD).get(0);

			throw new ServerException(error, detail, description);
		}
	}

	private ServerException(String message) {
		super(message);
	}

	private ServerException(ServerError error, String detail, String description) {
		// Detail "d" and no description give "d:<No Message>".
		super((detail != null ? detail + ":" : "") + (description == null ? "<No Message>" : description));
		setError(error);
	}

	public ServerError getError() {
		return error;
	}

	private void setError(ServerError error) {
		this.error = error;
	}

}
