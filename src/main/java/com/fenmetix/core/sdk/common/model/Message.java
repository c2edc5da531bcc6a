/*
 * Message contract: a ByteArray payload paired with an int timeout.
 */
package com.fenmetix.core.sdk.common.model;

import com.fenmetix.core.internal.utils.ByteArray;

public interface Message {

    ByteArray getValue();

    int getTimeout();
}
