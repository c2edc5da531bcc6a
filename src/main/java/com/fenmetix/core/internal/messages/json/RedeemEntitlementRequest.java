/*
 * Request to redeem entitlements, made of a device challenge result plus entries that each pair an
 * entitlement token with raw application bytes. It is assembled fluently, e.g. new
 * RedeemEntitlementRequest().withDeviceChallengeResponseResult(r).withEntry(RedeemEntitlementRequestEntry.create(token,
 * data)). init must still be called to set the inherited uuid and timestamp.
 */
package com.fenmetix.core.internal.messages.json;

import com.fenmetix.core.internal.token.EntitlementToken;

import java.util.ArrayList;
import java.util.List;

public class RedeemEntitlementRequest extends RequestMessage {
  private static final long serialVersionUID = 8871666365143500657L;

  private DeviceChallengeResponseResult clientResponse;

  /**
   * Null until withEntry or setEntries runs, so getEntries can return null on a fresh request.
   */
  private List<RedeemEntitlementRequestEntry> entries;

  public static class RedeemEntitlementRequestEntry {
    private byte[] applicationData;
    private EntitlementToken entitlementToken;
    public RedeemEntitlementRequestEntry() {
    }
    /**
     * Stores the given token and byte array as passed. The array is not copied, so later changes
     * to it show through the entry.
     */
    public static RedeemEntitlementRequestEntry create(EntitlementToken entitlementToken, byte[] applicationData) {
      RedeemEntitlementRequestEntry entry = new RedeemEntitlementRequestEntry();
      entry.setEntitlementToken(entitlementToken);
      entry.setApplicationData(applicationData);
      return entry;
    }

    public EntitlementToken getEntitlementToken() {
      return entitlementToken;
    }

    public void setEntitlementToken(EntitlementToken entitlementToken) {
      this.entitlementToken = entitlementToken;
    }


    public byte[] getApplicationData() {
      return applicationData;
    }

    public void setApplicationData(byte[] applicationData) {
      this.applicationData = applicationData;
    }
  }

  public RedeemEntitlementRequest() {

  }
  public DeviceChallengeResponseResult getClientResponse() {
    return clientResponse;
  }
  public void setClientResponse(DeviceChallengeResponseResult clientResponse) {
    this.clientResponse = clientResponse;
  }
  public List<RedeemEntitlementRequestEntry> getEntries() {
    return entries;
  }
  public void setEntries(List<RedeemEntitlementRequestEntry> entries) {
    this.entries = entries;
  }

  public RedeemEntitlementRequest withEntry(RedeemEntitlementRequestEntry entry) {
    // Creates the list on first use, so two withEntry calls on a new request give a list of size
    // two.
    if(entries == null) {
      entries = new ArrayList<>();
    }
    entries.add(entry);
    return this;
  }

  public RedeemEntitlementRequest withDeviceChallengeResponseResult(DeviceChallengeResponseResult result) {
    setClientResponse(result);
    return this;
  }

  @Override
  public String toString() {
    return "RedeemEntitlementRequest{" +
            "clientResponse=" + clientResponse +
            ", entries=" + entries +
            '}';
  }
}
