/*
 * Holds the fields an entitlement token adds to a signed token: the id of the auth token it was
 * issued for, an application id, a service id and a 16-bit properties field. Equality and hashing
 * build on the base token's own result and add these fields.
 */
package com.fenmetix.core.internal.token;

/**
 * An authorization token given to a device for the usage of specific entitlements the device is permitted to use.
 * 
 */
public class EntitlementToken extends SignedToken {

	private static final long serialVersionUID = -7318719680911154304L;

	public static byte ENTITLEMENT_TOKEN_TYPE = 2;

	private long authTokenId;
	private int applicationId;
	private int serviceId;
	/**
	 * This bit set is read by TokenHelper.propertiesFieldToFlags, where each EntitlementFlag's bit
	 * index selects one bit. It is encoded as two bytes at header offset 46.
	 */
	private short properties;

	/**
	 * Sets the type and version bytes to the values that TokenTlvConverter writes as the first two
	 * header bytes. Call this before encoding so the header identifies the token as an entitlement
	 * token in format version 2.
	 */
	public void initV2() {
		setType(ENTITLEMENT_TOKEN_TYPE);
		setVersion((byte) 2);
	}

	public long getAuthTokenId() {
		return authTokenId;
	}

	/**
	 * @param authTokenId
	 *            Id of the {@link AuthToken} issued to this device this entitlement token is generated for.
	 */
	public void setAuthTokenId(long authTokenId) {
		this.authTokenId = authTokenId;
	}

	public int getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(int applicationId) {
		this.applicationId = applicationId;
	}

	public int getServiceId() {
		return serviceId;
	}

	public void setServiceId(int serviceId) {
		this.serviceId = serviceId;
	}

	public short getProperties() {
		return properties;
	}

	public void setProperties(short properties) {
		this.properties = properties;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + applicationId;
		result = prime * result + (int) (authTokenId ^ (authTokenId >>> 32));
		result = prime * result + properties;
		result = prime * result + serviceId;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		EntitlementToken other = (EntitlementToken) obj;
		if (applicationId != other.applicationId) {
			return false;
		}
		if (authTokenId != other.authTokenId) {
			return false;
		}
		if (properties != other.properties) {
			return false;
		}
		if (serviceId != other.serviceId) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "EntitlementToken [authTokenId=" + authTokenId + ", applicationId=" + applicationId + ", serviceId=" + serviceId + "]";
	}

}
