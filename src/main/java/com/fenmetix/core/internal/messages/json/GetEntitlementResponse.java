/*
 * Response listing entitlements, with each entry pairing an entitlement resource with its
 * entitlement token and a token state. Entries are built with the fluent with methods, which set a
 * field and return the same entry so calls can be chained, e.g. new
 * EntitlementResponseEntry().withEntitlementResource(r).withEntitlementToken(t). The token state
 * has no fluent setter and stays null until setTokenState is called.
 */
package com.fenmetix.core.internal.messages.json;

import com.fenmetix.core.internal.token.EntitlementToken;
import com.fenmetix.core.sdk.common.model.EntitlementResource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GetEntitlementResponse extends ResponseMessage {

    private static final long serialVersionUID = -1833713983084704254L;

    /**
     * Empty on construction, and getEntries returns this live list, so entries can be added to it
     * directly.
     */
    private List<EntitlementResponseEntry> entries = new ArrayList<>();

    /**
     * Prints the entries only, without the uuid, timestamp and request uuid of the parent message.
     */
    @Override
    public String toString() {
        return "GetEntitlementResponse{" +
            "entries=" + entries +
            '}';
    }

    public static class EntitlementResponseEntry implements Serializable {

        private static final long serialVersionUID = 1272347939062770130L;
        public enum TokenState {
            VALID,
            AUTH_TOKEN_MISSING,
        }

        private EntitlementResource entitlementResource;

        private EntitlementToken entitlementToken;

        private TokenState tokenState;

        public EntitlementResource getEntitlementResource() {
            return entitlementResource;
        }

        public void setEntitlementResource(EntitlementResource entitlementResource) {
            this.entitlementResource = entitlementResource;
        }

        public EntitlementToken getEntitlementToken() {
            return entitlementToken;
        }

        public void setEntitlementToken(EntitlementToken entitlementToken) {
            this.entitlementToken = entitlementToken;
        }

        /**
         * Fluent form of setEntitlementResource that returns this same entry rather than a new
         * one.
         */
        public EntitlementResponseEntry withEntitlementResource(EntitlementResource entitlementResource) {
            this.setEntitlementResource(entitlementResource);
            return this;
        }

        public EntitlementResponseEntry withEntitlementToken(EntitlementToken entitlementToken) {
            this.setEntitlementToken(entitlementToken);
            return this;
        }

        public TokenState getTokenState() {
            return tokenState;
        }

        public void setTokenState(TokenState tokenState) {
            this.tokenState = tokenState;
        }

        /**
         * Leaves out entitlementToken, so the token never appears in the printed entry.
         */
        @Override
        public String toString() {
            return "EntitlementResponseEntry{" +
                "entitlementResource=" + entitlementResource +
                ", tokenState=" + tokenState +
                '}';
        }
    }

    public List<EntitlementResponseEntry> getEntries() {
        return entries;
    }

    public void setEntries(List<EntitlementResponseEntry> entries) {
        this.entries = entries;
    }
}
