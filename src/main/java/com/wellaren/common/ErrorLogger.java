/*
 * Logs exceptions at error level with stack trace; a null message logs as "null".
 */
package com.wellaren.common;

import android.util.Log;

public final class ErrorLogger {
    private static final String TAG = "ErrorLogger";

    private ErrorLogger() {
    }

    public static void log(Exception e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
