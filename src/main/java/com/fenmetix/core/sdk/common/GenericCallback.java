/*
 * Callback for an operation that yields no value: onSuccess when it completes, onError with the
 * exception when it fails.
 */
package com.fenmetix.core.sdk.common;

public interface GenericCallback {
    void onSuccess();

    void onError(Exception error);
}
