/*
 * Mutable, serializable User holding a resource id and a string property map, with init taking
 * both from any User. equals and hashCode use exactly those two fields. The nested UserProperty
 * enum supplies property key names.
 */
package com.fenmetix.core.sdk.common.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class UserResource implements Serializable, User {

    private static final long serialVersionUID = -3760278839716483728L;
    private String resourceId;
    private Map<String, String> properties = new HashMap<>();

    public UserResource init(User user) {
        setResourceId(user.getResourceId());
        // Keeps the map object the source returns rather than a copy, and stores a null map as
        // null.
        setProperties(user.getProperties());
        return this;
    }

    @Override
    public Map<String, String> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, String> properties) {
        this.properties = properties;
    }

    @Override
    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    @Override
    public String toString() {
        return "UserResource [resourceId=" + resourceId + ", properties=" + properties + "]";
    }

    /**
     * With an empty map and a null id this yields 31 * (31 * 1 + 0) + 0 = 961.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (properties == null ? 0 : properties.hashCode());
        result = prime * result + (resourceId != null ? resourceId.hashCode() : 0);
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
        // Requires an exact class match, so a subclass instance never equals a UserResource.
        if (getClass() != obj.getClass()) {
            return false;
        }
        UserResource other = (UserResource) obj;
        if (properties == null) {
            if (other.properties != null) {
                return false;
            }
        } else if (!properties.equals(other.properties)) {
            return false;
        }
        if (resourceId == null) {
            if (other.resourceId != null) {
                return false;
            }
        } else if (!resourceId.equals(other.resourceId)) {
            return false;
        }
        return true;
    }

    public enum UserProperty {
        USER_NAME;

        /**
         * The key is the constant's own name, so USER_NAME yields "USER_NAME", and renaming the
         * constant changes the key.
         */
        public String getKey() {
            return name();
        }
    }
}
