/*
 * Request that carries a device challenge result and a list of entitlement tokens, one per entry,
 * to be checked in a single message. It adds no validation of its own, so validate checks only the
 * inherited uuid and timestamp.
 */
package com.fenmetix.core.internal.messages.json;

import com.fenmetix.core.internal.token.EntitlementToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CheckEntitlementRequest extends RequestMessage {

    private static final long serialVersionUID = -3369851259125587515L;
    private DeviceChallengeResponseResult clientResponse;
    /**
     * Starts as an empty list, so getEntries is non-null unless setEntries is given null. The
     * getter returns the live field, so adding to it changes this request.
     */
    private List<CheckEntitlementRequestEntry> entries = new ArrayList<>();

    public DeviceChallengeResponseResult getClientResponse() {
        return clientResponse;
    }

    public void setClientResponse(DeviceChallengeResponseResult clientResponse) {
        this.clientResponse = clientResponse;
    }

    public List<CheckEntitlementRequestEntry> getEntries() {
        return entries;
    }

    public void setEntries(List<CheckEntitlementRequestEntry> entries) {
        this.entries = entries;
    }

    public static class CheckEntitlementRequestEntry implements Serializable {
        private static final long serialVersionUID = 6038005739550064724L;
        private EntitlementToken token;

        public EntitlementToken getToken() {
            return token;
        }

        public void setToken(EntitlementToken token) {
            this.token = token;
        }
    }

    @Override
    public String toString() {
        return "CheckEntitlementRequest{" +
            "clientResponse=" + clientResponse +
            ", entries=" + entries +
            '}';
    }
}
