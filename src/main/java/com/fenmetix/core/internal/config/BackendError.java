/*
 * Error kind identified by a string id and a numeric code.
 */
package com.fenmetix.core.internal.config;

public interface BackendError {

    public String id();

    public int code();

}
