/*
 * Runs FFmpeg commands asynchronously and collects their log lines per execution id in a shared
 * concurrent map, which getLog drains. runCommand registers the global log callback before each
 * execution and wraps the caller's callback. That callback can be run on a fresh thread through
 * dispatchCallback, or directly through deliverCallback.
 */
package com.valretro.download.core;

import android.util.Log;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.LogMessage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * FFmpeg 任务 - 执行命令、处理日志回调、异步回调执行
 */
public class FFmpegLogRunner {

    private static Map<Long, StringBuilder> logBuilders = new ConcurrentHashMap<>();

    public static void dispatchCallback(ExecuteCallback callback, long executionId, int code) {
        startCallbackThread(callback, executionId, code);
    }

    public static void onLogMessage(LogMessage msg) {
        appendLog(msg);
    }

    public static void deliverCallback(ExecuteCallback callback, long executionId, int code) {
        invokeCallback(callback, executionId, code);
    }

    public static synchronized void runCommand(String command, ExecuteCallback callback) {
        enableLogCallback();
        FFmpeg.executeAsync(command, new ExecuteCallbackWrapper(callback));
    }

    public static synchronized String getLog(long executionId) {
        // Removing the entry means each execution's log can be read once; later calls, and ids
        // with no logged lines, get an empty string.
        StringBuilder builder = logBuilders.remove(executionId);
        return builder == null ? "" : builder.toString();
    }

    private static void enableLogCallback() {
        // 全局日志回调处理
        Config.enableLogCallback(new LogCallbackAdapter());
    }

    private static void invokeCallback(ExecuteCallback callback, long executionId, int code) {
        callback.apply(executionId, code);
    }

    private static void startCallbackThread(ExecuteCallback callback, long executionId, int code) {
        new Thread(new FfmpegCallbackRunner(callback, executionId, code)).start();
    }

    private static void appendLog(LogMessage msg) {
        Log.d("aa", "合并日志: " + msg.getText());

        // The first message for an execution id creates its builder; each line is stored as the
        // level, a space, the text and a newline.
        StringBuilder builder = logBuilders.get(msg.getExecutionId());
        if (builder == null) {
            builder = new StringBuilder();
            logBuilders.put(msg.getExecutionId(), builder);
        }
        builder.append(msg.getLevel().name()).append(" ").append(msg.getText()).append("\n");
    }
}
