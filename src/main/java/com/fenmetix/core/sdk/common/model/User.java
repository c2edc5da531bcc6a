/*
 * User contract: a Resource carrying a map of string properties.
 */
package com.fenmetix.core.sdk.common.model;

import java.util.Map;

public interface User extends Resource {
    Map<String, String> getProperties();
}
