/*
 * Writes error or debug log messages in pieces of at most 2048 characters, one Log call per piece.
 */
package app.util;

import android.util.Log;

public class LogUtils {
    /**
     * 日志记录错误
     */
    public static void logError(String tag, String message) {
        // Example: 5000 characters are logged as 2048, 2048, then 904.
        while (message.length() > 2048) {
            Log.e(tag, message.substring(0, 2048));
            message = message.substring(2048);
        }
        Log.e(tag, message);
    }

    /**
     * 日志记录调试
     */
    public static void logDebug(String tag, String message) {
        while (message.length() > 2048) {
            Log.d(tag, message.substring(0, 2048));
            message = message.substring(2048);
        }
        Log.d(tag, message);
    }
}
