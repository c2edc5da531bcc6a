package com.fenmetix.core.internal.messages.tlv;

import java.util.Collections;
import java.util.List;

/**
 * An entitlement filter restricts the entitlements a client can receive.
 * Kiosks use this filter to select which entitlement types they request and
 * the amount per entitlement.
 */
public class EntitlementFilter {
	
	/**
	 * Takes a read-only view of the caller's list rather than a copy, so later changes the caller
	 * makes to that list still show through the getter.
	 */
	public EntitlementFilter(ServiceIdFilterType serviceIdFilterType, long applicationId, List<Long> serviceIds,
			int desiredAmountPerEntitlement) {
		this.serviceIdFilterType = serviceIdFilterType;
		this.applicationId = applicationId;
		// A null list becomes an empty list, so the field is never null and callers need no null
		// check.
		this.serviceIds = serviceIds == null ? Collections.emptyList()
				: Collections.unmodifiableList(serviceIds);
		this.desiredAmountPerEntitlement = desiredAmountPerEntitlement;
	}
	
	public enum ServiceIdFilterType {
		INTERVAL,
		INDIVIDUAL
	}
	
	private final ServiceIdFilterType serviceIdFilterType;
	
	private final long applicationId;
	
	/**
	 * A list of service ids the kiosk is requesting
	 */
	private final List<Long> serviceIds;
	
	/**
	 * The number of credits that a client should redeem for each entitlement.
	 */
	private final int desiredAmountPerEntitlement;
	
	public ServiceIdFilterType getServiceIdFilterType() {
		return serviceIdFilterType;
	}
	
	public long getApplicationId() {
		return applicationId;
	}

	public List<Long> getServiceIds() {
		return serviceIds;
	}

	public int getDesiredAmountPerEntitlement() {
		return desiredAmountPerEntitlement;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit id into 32 bits by XORing its high and low halves, the same result as
		// Long.hashCode.
		result = prime * result + (int) (applicationId ^ (applicationId >>> 32));
		result = prime * result + desiredAmountPerEntitlement;
		result = prime * result + (serviceIdFilterType == null ? 0 : serviceIdFilterType.hashCode());
		result = prime * result + (serviceIds == null ? 0 : serviceIds.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		EntitlementFilter other = (EntitlementFilter) obj;
		if (applicationId != other.applicationId) {
			return false;
		}
		if (desiredAmountPerEntitlement != other.desiredAmountPerEntitlement) {
			return false;
		}
		if (serviceIdFilterType != other.serviceIdFilterType) {
			return false;
		}
		// List.equals compares element by element in order, so the same ids in a different order
		// make two filters unequal.
		if (serviceIds == null) {
			if (other.serviceIds != null) {
				return false;
			}
		} else if (!serviceIds.equals(other.serviceIds)) {
			return false;
		}
		return true;
	}
}
