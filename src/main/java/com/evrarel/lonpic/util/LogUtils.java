/*
 * Writes debug logs under one tag, with helpers that format a duration or join any values.
 */
package com.evrarel.lonpic.util;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "lonpic";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void logTime(float seconds) {
        log("time: " + seconds + " s");
    }

    public static void logValues(Object... values) {
        StringBuilder builder = new StringBuilder();
        // Values are joined with no separator, so logValues("a", 1) logs a1, and a null value
        // appends null.
        for (Object value : values)
            builder.append(value);
        log(builder.toString());
    }
}
