package com.fenmetix.core.sdk.common.model;

import java.io.Serializable;

/**
 * A login ticket issued by the shop backend, exchanged at the core server for a client key.
 */
public class Ticket implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ticket;

    public Ticket() {
    }

    public Ticket(String ticket) {
        this.ticket = ticket;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public Ticket withTicket(String ticket) {
        setTicket(ticket);
        return this;
    }

    @Override
    public String toString() {
        return "Ticket{ticket='" + ticket + "'}";
    }
}
