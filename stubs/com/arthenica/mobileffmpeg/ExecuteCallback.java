/*
 * Replacement for mobile-ffmpeg (com.arthenica:mobile-ffmpeg), which is not served: only the members
 * this app calls. Executions hand on to the system's ffmpeg binary (see FFmpeg).
 */
package com.arthenica.mobileffmpeg;

/** Called once an asynchronous execution has ended, with its id and ffmpeg's return code. */
public interface ExecuteCallback {
    void apply(long executionId, int returnCode);
}
