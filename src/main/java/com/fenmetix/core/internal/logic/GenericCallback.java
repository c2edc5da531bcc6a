/*
 * Completion callback for calls that return no value, such as backend logout.
 */
package com.fenmetix.core.internal.logic;

public interface GenericCallback {

    void onSuccess();

    void onError(FenmetixException e);
}
