/*
 * Callback receiving a confirmed dialog plus an int id distinguishing dialogs.
 */
package com.fenmetix.client.utils;

import com.fenmetix.client.custom.OldCustomDialog;

public interface DialogClickListener {

    void dialogConfirm(OldCustomDialog dialog, int dialogId);

}
