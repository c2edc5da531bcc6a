/*
 * Adapts the shared logger base to Android's Log, tagging entries with the class's simple name cut
 * to 23 characters, or with an empty tag for null.
 */
package com.fenmetix.core.sdk.android.common.impl;

import android.util.Log;

import com.fenmetix.core.internal.utils.AbstractLogger;
import com.fenmetix.core.internal.utils.LogLevel;
import com.fenmetix.core.internal.utils.Logger;

import java.util.logging.Level;

public class AndroidLogger extends AbstractLogger implements Logger {

    private String tag;

    public AndroidLogger(Class<?> clazz) {
        String t =  clazz != null ? clazz.getSimpleName() : "";
        // Android log tags are limited to 23 characters
        this.tag = t.substring(0, Math.min(t.length(), 23));
    }


    @Override
    protected void publishLog(LogLevel level, String message, Throwable throwable) {
        // The level argument is ignored: with a throwable, the message is written at error level
        // with its trace and then again at debug.
        if (throwable != null) {
            Log.e(tag, message, throwable);
        }
        Log.d(tag, message);
    }

    @Override
    public Level getLevel() {
        return Level.ALL;
    }

    @Override
    protected boolean isAppendSrcLink() {
        return true;
    }
}
