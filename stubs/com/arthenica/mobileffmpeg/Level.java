/*
 * Replacement for mobile-ffmpeg (com.arthenica:mobile-ffmpeg), which is not served: only the members
 * this app calls. Executions hand on to the system's ffmpeg binary (see FFmpeg).
 */
package com.arthenica.mobileffmpeg;

/** Log level of a LogMessage; the binary's lines all come from its standard error. */
public enum Level {
    AV_LOG_STDERR
}
