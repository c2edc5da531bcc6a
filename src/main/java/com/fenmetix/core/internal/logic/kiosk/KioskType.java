/*
 * Kiosk kinds with the byte each advertises; formValue maps a byte back to its kind and returns
 * null for any other byte.
 */
package com.fenmetix.core.internal.logic.kiosk;

public enum KioskType {

    mobile((byte) 0x00),
    commCtrl((byte) 0x01);

    public final byte value;

    KioskType(byte value) {
        this.value = value;
    }

    static KioskType formValue(byte v) {
        if (v == mobile.value) {
            return mobile;
        } else if (v == commCtrl.value) {
            return commCtrl;
        } else {
            return null;
        }
    }
}
