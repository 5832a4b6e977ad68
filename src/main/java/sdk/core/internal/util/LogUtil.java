/*
 * Writes to android.util.Log at info, debug and error level.
 */
package sdk.core.internal.util;

import android.util.Log;

/**
 * The SDK's log, under one tag.
 */
public class LogUtil {
    public static final String TAG = "53kf";

    public static void info(String msg) {
        // String.valueOf turns a null msg into the text "null", so a line is always written.
        Log.i(TAG, String.valueOf(msg));
    }

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
