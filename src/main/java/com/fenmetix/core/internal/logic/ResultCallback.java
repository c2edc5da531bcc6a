package com.fenmetix.core.internal.logic;

/**
 * onError takes only FenmetixException; DeviceException is not a subtype of it.
 */
public interface ResultCallback<T> {


    void onSuccess(T response);

    void onError(FenmetixException e);
}
