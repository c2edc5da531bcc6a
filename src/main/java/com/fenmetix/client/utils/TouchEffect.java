/*
 * Dims a touched view to 70% opacity while pressed and restores full opacity on release or cancel.
 */
package com.fenmetix.client.utils;

import android.view.MotionEvent;
import android.view.View;

public class TouchEffect implements View.OnTouchListener {

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            view.setAlpha(0.7f);
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP ||
                motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {

            view.setAlpha(1f);

        }
        // Returning false leaves the event unconsumed, so click handling still runs.
        return false;
    }
}
