/*
 * Callback for an operation that yields a value of type T, or an Exception on failure.
 */
package com.fenmetix.core.sdk.common;

public interface ResultCallback<T> {
    void onSuccess(T result);

    void onError(Exception error);
}
