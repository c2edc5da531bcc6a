package com.fenmetix.core.internal.messages.json;

import com.fenmetix.core.internal.token.AuthToken;
import com.fenmetix.core.sdk.common.model.DeviceResource;

/**
 * The Class UpdateDeviceDataResponse.
 */
public class UpdateDeviceDataResponse extends ResponseMessage {

  /** The Constant serialVersionUID. */
  private static final long serialVersionUID = -3923828193715447401L;

  /** The auth token. */
  private AuthToken authToken;

  /** The device resource. */
  private DeviceResource device;

  /**
   * Gets the auth token.
   *
   * @return the auth token
   */
  public AuthToken getAuthToken() {
    return authToken;
  }

  /**
   * Sets the auth token.
   *
   * @param authToken the new auth token
   */
  public void setAuthToken(AuthToken authToken) {
    this.authToken = authToken;
  }

  /**
   * Gets the device resource.
   *
   * @return the device resource
   */
  public DeviceResource getDevice() {
    return device;
  }

  /**
   * Sets the device resource.
   *
   * @param userResource the new device resource
   */
  public void setDevice(DeviceResource userResource) {
    this.device = userResource;
  }

  /**
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = super.hashCode();
    // Extends the parent hash (uuid, time stamp, request uuid) with token and device, null
    // counting as 0, to match equals.
    result = prime * result + ((authToken == null) ? 0 : authToken.hashCode());
    result = prime * result + ((device == null) ? 0 : device.hashCode());
    return result;
  }

  /**
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    // Parent checks class and the three inherited fields first; only token and device remain.
    if (!super.equals(obj)) return false;
    if (getClass() != obj.getClass()) return false;
    UpdateDeviceDataResponse other = (UpdateDeviceDataResponse) obj;
    if (authToken == null) {
      if (other.authToken != null) return false;
    } else if (!authToken.equals(other.authToken)) return false;
    if (device == null) {
      if (other.device != null) return false;
    } else if (!device.equals(other.device)) return false;
    return true;
  }

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    // Prints only token and device; the inherited uuid fields are not included.
    return "UpdateDeviceDataResponse [authToken=" + authToken + ", device=" + device + "]";
  }

}
