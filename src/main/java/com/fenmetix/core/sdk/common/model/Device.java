/*
 * Device contract: a Resource with string properties and application data exposed as a ByteArray.
 */
package com.fenmetix.core.sdk.common.model;

import com.fenmetix.core.internal.utils.ByteArray;

import java.util.Map;

public interface Device extends Resource {
    Map<String, String> getProperties();

    ByteArray getApplicationData();
}
