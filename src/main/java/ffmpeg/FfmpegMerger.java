/*
 * Runs an ffmpeg command through FFmpegLogRunner and turns the result into a MergeResult for the
 * consumer. executeCommand hands the run a MergeCallback, whose apply calls handleResult with the
 * execution id and result code. handleResult first writes the run's log next to the source file.
 * On code zero it saves destFile through DownloadTask.saveToMediaStore. If the save fails, or the
 * code is not zero, the result has success false and the error set.
 */
package ffmpeg;

import android.content.Context;
import android.util.Log;

import com.valretro.download.api.MergeResult;
import com.valretro.download.core.DownloadTask;
import com.valretro.download.core.FFmpegLogRunner;
import com.valretro.download.core.Plan;

import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;

import org.apache.commons.io.FileUtils;

import app.util.FileHelper;

public final class FfmpegMerger {

    /**
     * ffmpeg执行结果处理
     */
    public static void handleResult(File sourceFile, Context context, Plan plan, File destFile, Consumer<MergeResult> consumer, long executionId, int resultCode) {

        boolean completed = resultCode == 0;

        // The log file is named "log" and sits in the source file's directory; any failure while
        // writing it is only printed, so the result is still reported.
        File logFile = new File(sourceFile.getParentFile().getAbsolutePath() + "/log");
        try {
            FileHelper.deleteFileIfExists(logFile);
            FileUtils.writeStringToFile(logFile, FFmpegLogRunner.getLog(executionId), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        //合并完成
        if (completed) {
            var result = new MergeResult();
            result.success = true;

            try {
                result.targetFile = DownloadTask.saveToMediaStore(context, plan, destFile);
            } catch (Exception e) {
                e.printStackTrace();
                // A save failure turns the result back to unsuccessful, even though ffmpeg itself
                // finished with code zero.
                result.success = false;
                result.error = e;
            }

            consumer.accept(result);
        } else {
            var result = new MergeResult();
            result.success = false;
            // The code goes into the message, so a code of 1 gives "ffmpeg error code: 1".
            result.error = new IOException("ffmpeg error code: " + resultCode);
            consumer.accept(result);
        }
    }

    /**
     * 执行ffmpeg命令
     */
    public static void executeCommand(Context context, Plan plan, File sourceFile, String cmd, File destFile, Consumer<MergeResult> consumer) {
        Log.d(TAG, "执行ffmpeg命令:" + cmd);

        //执行ffmpeg命令
        FFmpegLogRunner.runCommand(cmd, new MergeCallback(sourceFile, context, plan, destFile, consumer));
    }

    private static final String TAG = "FfmpegMerger";

}
