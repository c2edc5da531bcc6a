/*
 * Login request carrying a ticket, whose validate adds ticket checks to the inherited uuid and
 * timestamp checks.
 */
package com.fenmetix.core.internal.messages.json;

import com.fenmetix.core.internal.messages.MessageError;
import com.fenmetix.core.sdk.common.model.Ticket;

public class LoginRequest extends RequestMessage {

  private static final long serialVersionUID = -5024617840028673472L;

  private Ticket ticket;

  /**
   * Initialize ticket and uuid.
   * @param ticket ticket
   */
  public LoginRequest(Ticket ticket) {
    this.ticket = ticket;
    // Generates the uuid and timestamp, so the constructed request passes the inherited checks.
    init();
  }

  public LoginRequest init(String ticket) {
    init();
    setTicket(new Ticket(ticket));
    return this;
  }

  /**
   * Leaves uuid, timestamp and ticket null, so init or init(String) must run before validate can
   * pass.
   */
  public LoginRequest() {

  }

  public Ticket getTicket() {
    return ticket;
  }

  public void setTicket(Ticket ticket) {
    this.ticket = ticket;
  }

  @Override
  public void validate() {
    super.validate();
    checkNonNull(ticket, MessageError.LOGIN_REQUEST_TICKET_MISSING);
    // Runs only if the previous check passed, since that check throws on a null ticket. Both cases
    // report the same error code.
    checkNonNull(ticket.getTicket(), MessageError.LOGIN_REQUEST_TICKET_MISSING);
  }

  @Override
  public String toString() {
    return "LoginRequest{" +
      "ticket=" + ticket +
      '}';
  }

}
