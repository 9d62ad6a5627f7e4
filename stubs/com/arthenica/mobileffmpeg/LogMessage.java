/*
 * Replacement for mobile-ffmpeg (com.arthenica:mobile-ffmpeg), which is not served: only the members
 * this app calls. Executions hand on to the system's ffmpeg binary (see FFmpeg).
 */
package com.arthenica.mobileffmpeg;

/** One log line of one execution. */
public class LogMessage {
    private final long executionId;
    private final Level level;
    private final String text;

    public LogMessage(long executionId, Level level, String text) {
        this.executionId = executionId;
        this.level = level;
        this.text = text;
    }

    public long getExecutionId() {
        return executionId;
    }

    public Level getLevel() {
        return level;
    }

    public String getText() {
        return text;
    }
}
