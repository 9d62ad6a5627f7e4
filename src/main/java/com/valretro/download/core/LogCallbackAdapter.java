/*
 * Implements mobile-ffmpeg's LogCallback with no fields and no filtering, so one instance can
 * serve as the registered handler.
 */
package com.valretro.download.core;

import com.arthenica.mobileffmpeg.LogCallback;
import com.arthenica.mobileffmpeg.LogMessage;

/**
 * Sends every FFmpeg log message to FFmpegLogRunner.onLogMessage.
 */
public final class LogCallbackAdapter implements LogCallback { 
    @Override
    public final void apply(LogMessage message) {
         FFmpegLogRunner.onLogMessage(message); 
    }
}
