/*
 * Common contract for model objects identified by a string resource id.
 */
package com.fenmetix.core.sdk.common.model;

public interface Resource {
    String getResourceId();
}
