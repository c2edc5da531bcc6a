package com.fenmetix.core.internal.messages.json;

import com.fenmetix.core.internal.messages.MessageError;
import com.fenmetix.core.internal.messages.MessageException;

import java.io.Serializable;
import java.util.Objects;
import java.util.UUID;

/**
 * Defines the minimal message structure used within the server-client message
 * transmission via the transport layer.
 */
public class InternalMessage implements Serializable {

  /** The time stamp. */
  private Long timeStamp;

  /** The uuid. */
  private String uuid;

  /**
   * Gives a new random uuid and the current epoch milliseconds. Calling it again replaces both, so
   * the message no longer equals its earlier self.
   */
  public InternalMessage init() {
    uuid = UUID.randomUUID().toString();
    timeStamp = System.currentTimeMillis();
    return this;
  }

  /**
   * Messages built with a no-arg constructor and never init()ed fail here, since both fields start
   * null.
   */
  public void validate() {
    // All messages need to define this fields
    checkNonNull(getUuid(), MessageError.UUID_MISSING);
    // Checked after the uuid, so a message missing both reports UUID_MISSING.
    checkNonNull(getTimeStamp(), MessageError.TIMESTAMP_MISSING);
  }

  protected void checkNonNull(Object value, MessageError error) {
    check(value != null, error);
  }

  /**
   * Throws with this message as trigger so the handler can see which message failed.
   */
  protected void check(boolean condition, MessageError error) {
    if (!condition) {
      throw new MessageException(this, error);
    }
  }

  /**
   * Gets the uuid.
   *
   * @return the uuid
   */
  public String getUuid() {
    return uuid;
  }

  /**
   * Sets the uuid.
   *
   * @param uuid the new uuid
   */
  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  /**
   * Gets the time stamp.
   *
   * @return the time stamp
   */
  public Long getTimeStamp() {
    return timeStamp;
  }

  /**
   * Sets the time stamp.
   *
   * @param timeStamp the new time stamp
   */
  public void setTimeStamp(Long timeStamp) {
    this.timeStamp = timeStamp;
  }

  /**
   * Equals.
   *
   * @param obj the obj
   * @return true, if successful
   */
  @Override
  public boolean equals(Object obj) {
    // Only uuid and time stamp are compared; subclasses that don't override this are equal
    // whenever those two match. The getClass test keeps different message types unequal even with
    // the same uuid.
    if (this == obj) return true;
    if (obj == null) return false;
    if (getClass() != obj.getClass()) return false;
    InternalMessage other = (InternalMessage) obj;
    if (!Objects.equals(uuid, other.uuid) || !Objects.equals(timeStamp, other.timeStamp)) return false;
    return true;
  }

  /**
   * Hash code.
   *
   * @return the int
   */
  @Override
  public int hashCode() {
    // Hashes the same two fields equals compares, keeping the two consistent.
    return Objects.hash(uuid, timeStamp);
  }

  /**
   * To string.
   *
   * @return the string
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    return getClass().getSimpleName() + " [uuid=" + uuid + ", timeStamp=" + timeStamp + "]";
  }

}
