/*
 * Replacement for mobile-ffmpeg (com.arthenica:mobile-ffmpeg), which is not served: only the members
 * this app calls. Executions hand on to the system's ffmpeg binary (see FFmpeg).
 */
package com.arthenica.mobileffmpeg;

/** Global settings: the one log callback that receives the lines of all executions. */
public class Config {
    private static volatile LogCallback logCallback;

    /** Replaces the global log callback (null turns log delivery off). */
    public static void enableLogCallback(LogCallback callback) {
        logCallback = callback;
    }

    static void log(long executionId, String text) {
        LogCallback callback = logCallback;
        if (callback != null) {
            try {
                callback.apply(new LogMessage(executionId, Level.AV_LOG_STDERR, text));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
