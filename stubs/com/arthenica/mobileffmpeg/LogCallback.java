/*
 * Replacement for mobile-ffmpeg (com.arthenica:mobile-ffmpeg), which is not served: only the members
 * this app calls. Executions hand on to the system's ffmpeg binary (see FFmpeg).
 */
package com.arthenica.mobileffmpeg;

/** Receives every log line of every execution (registered with Config.enableLogCallback). */
public interface LogCallback {
    void apply(LogMessage message);
}
