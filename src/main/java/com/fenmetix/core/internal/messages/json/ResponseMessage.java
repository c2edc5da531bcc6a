package com.fenmetix.core.internal.messages.json;

/**
 * This is the parent class of all server responses which are sent to the client
 * via the transport layer.
 */
public class ResponseMessage extends InternalMessage {

  private static final long serialVersionUID = 670879791411646847L;

  /**
   * The uuid of the request this response answers; null until set.
   */
  private String requestUuid;

  /**
   * Gets the request uuid.
   *
   * @return the request uuid
   */
  public String getRequestUuid() {
    return requestUuid;
  }

  /**
   * Sets the request uuid.
   *
   * @param requestUuid the new request uuid
   */
  public void setRequestUuid(String requestUuid) {
    this.requestUuid = requestUuid;
  }

  /**
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = super.hashCode();
    // Adds the request uuid to the inherited uuid and time stamp hash, with null counting as 0, so
    // it matches equals.
    result = prime * result + ((requestUuid == null) ? 0 : requestUuid.hashCode());
    return result;
  }

  /**
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    // The parent already compares class, uuid and time stamp, so only the request uuid is checked
    // below.
    if (!super.equals(obj)) return false;
    if (getClass() != obj.getClass()) return false;
    ResponseMessage other = (ResponseMessage) obj;
    if (requestUuid == null) {
      if (other.requestUuid != null) return false;
    } else if (!requestUuid.equals(other.requestUuid)) return false;
    return true;
  }

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    return this.getClass().getSimpleName() + " [requestUuid=" + requestUuid + ", uuid=" + getUuid() + ", timeStamp=" + getTimeStamp() + "]";
  }

}
