/*
 * Endpoint paths of the internal API, stored without the version prefix that withPrefix prepends.
 */
package com.fenmetix.core.internal.config;

public class InternalPathConfig {

	public static final String PREFIX = "/internal/v2";

	public static final String LOGIN = "/login";
	public static final String LOGOUT = "/logout";

	public static final String GET_SERVER_IDENTITY = "/getServerIdentity";

	public static final String GET_ENTITLEMENTS = "/getEntitlements";
	public static final String CHECK_ENTITLEMENTS = "/checkEntitlements";
	public static final String REDEEM_ENTITLEMENTS = "/redeemEntitlements";

	public static final String GET_USERDATA = "/getUserData";

    public static final String GET_DEVICEDATA = "/getDeviceData";
    public static final String UPDATE_DEVICEDATA = "/updateDeviceData";

    public static final String GET_TRANSACTIONS = "/getTransactions";

	/**
	 * Plain concatenation: withPrefix(LOGIN) gives "/internal/v2/login", so the argument supplies
	 * its own leading slash.
	 */
	public static String withPrefix(String s) {
		return PREFIX + s;
	}

}
