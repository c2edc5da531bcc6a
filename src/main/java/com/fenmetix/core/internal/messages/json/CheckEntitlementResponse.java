/*
 * Response that reports the check outcome for each entitlement token. Each entry holds one of four
 * states, the token id and the entitlement resource. Unlike the request, its entries list starts
 * as null, so it must be set before it is read or added to.
 */
package com.fenmetix.core.internal.messages.json;

import com.fenmetix.core.sdk.common.model.EntitlementResource;

import java.io.Serializable;
import java.util.List;

public class CheckEntitlementResponse extends ResponseMessage {

    private static final long serialVersionUID = 6169797697797620644L;
    private List<CheckEntitlementResponseEntry> entries;

    public List<CheckEntitlementResponseEntry> getEntries() {
        return entries;
    }

    public void setEntries(List<CheckEntitlementResponseEntry> entries) {
        this.entries = entries;
    }

    public static class CheckEntitlementResponseEntry implements Serializable {
        private static final long serialVersionUID = 6653616733145779441L;

        public enum State {
            VALID,
            INVALID,
            REVOKED,
            NOT_FOUND,
        }

        private EntitlementResource entitlementResource;
        private State state;
        /**
         * Primitive long, so an entry whose id was never set reads as 0 rather than null.
         */
        private long tokenId;

        public EntitlementResource getEntitlementResource() {
            return entitlementResource;
        }

        public void setEntitlementResource(EntitlementResource entitlementResource) {
            this.entitlementResource = entitlementResource;
        }

        public State getState() {
            return state;
        }

        public void setState(State state) {
            this.state = state;
        }

        public long getTokenId() {
            return tokenId;
        }

        public void setTokenId(long tokenId) {
            this.tokenId = tokenId;
        }
    }

    @Override
    public String toString() {
        // Prints only the entries, so the uuid, timestamp and request uuid from the parent classes
        // are left out.
        return "CheckEntitlementResponse{" +
            "entries=" + entries +
            '}';
    }
}
