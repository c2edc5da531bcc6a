/*
 * A checked exception with a private constructor, so it is only created by checkNonNull, which
 * throws it with a fixed message when given null.
 */
package com.fenmetix.core.sdk.android.common.impl;

public class CoreLibException extends Exception {

    private CoreLibException(String message) {
        super(message);
    }

    public static void checkNonNull(Object obj) throws CoreLibException {
        if (obj == null) {
            throw new CoreLibException("Null check failed!");
        }
    }

}
