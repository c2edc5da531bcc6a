/*
 * Holds a message payload as raw bytes plus an int timeout, and implements Message by wrapping the
 * bytes in a ByteSlice on each getValue call.
 */
package com.fenmetix.core.sdk.common.model;

import com.fenmetix.core.internal.utils.ByteArray;
import com.fenmetix.core.internal.utils.ByteSlice;

public class MessageResource implements Message {
    private byte[] value;
    private int timeout;

    /**
     * Leaves value null and timeout 0. timeout has no setter, so only the two-argument constructor
     * can give it a value.
     */
    public MessageResource() {
    }

    public MessageResource(byte[] value, int timeout) {
        this.value = value;
        this.timeout = timeout;
    }

    @Override
    public ByteArray getValue() {
        return ByteSlice.of(value);
    }

    @Override
    public int getTimeout() {
        return timeout;
    }

    public void setValue(byte[] value) {
        this.value = value;
    }
}
