/*
 * Static entry point for download tasks. It holds the installed DownloadExtension and the YouTube
 * request handler, stores live-stream settings, and moves tasks between states. startTask,
 * finishTask and stopTask each write the new status to Plan first and then send DownloadService an
 * intent with an "action" and a "taskId". Deleting a task stops it, optionally deletes its output
 * file, removes its Plan record, and then removes its task directory.
 */
package download.ext;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.valretro.common.util.KeyValueUtil;
import com.valretro.download.api.DownloadInfo;
import com.valretro.download.component.DownloadService;
import com.valretro.download.core.DownloadTask;
import com.valretro.download.core.Plan;

import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;

import app.activity.ActivityCaller;
import app.download.ui.DownloadTaskActivity;
import app.util.AndroidVersion;
import app.util.FileHelper;

public final class DownloadTasks
{
    /**
     * Null until setFeature is called, and getFeature returns it as it is.
     */
    private static DownloadExtension feature;

    /**
     * Assigned from outside. While it is null, requestYoutubeFormats only shows a "not support
     * youtube" message.
     */
    public static Consumer<YtRequest> ytRequestHandler;

    public static void setFeature(DownloadExtension feature)
    {
        DownloadTasks.feature = feature;
    }

    public static DownloadExtension getFeature()
    {
        return feature;
    }

    public static void setLiveAutoEnd(boolean autoEnd)
    {
        KeyValueUtil.put("M3U8_Live_AutoEnd", autoEnd);
    }

    public static void setLiveTimeoutMillis(long millis)
    {
        KeyValueUtil.put("Live_Timeout_Millis", millis);
    }

    public static int getFinishedCount()
    {
        return Plan.getFinishTaskList().size();
    }

    /**
     * Returns 0 for null info or an empty url and starts nothing. Otherwise it returns the new
     * plan id after starting that task.
     */
    public static long addDownloadTask(Activity activity, DownloadInfo downloadInfo)
    {
        if (downloadInfo == null || StringUtils.isEmpty(downloadInfo.url))
        {
            return 0;
        }

        long taskId = Plan.addPlan(downloadInfo);
        startTask(activity, taskId);
        return taskId;
    }

    public static void startDownloadWithOptions(ActivityCaller activity, DownloadInfo downloadInfo, boolean startNow, boolean removeWhenCancel, Consumer<DownloadInfo> result)
    {
        DownloadTaskActivity.startForResult(activity, downloadInfo, startNow, removeWhenCancel, result);
    }

    public static void startTask(Context context, long taskId)
    {
        Plan.updateStatus(taskId, Plan.Status_Downloading);

        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra("action", "Start");
        intent.putExtra("taskId", taskId);
        // Only Start uses startForegroundService, so it can be sent while the app is in the
        // background. Android then requires the service to call startForeground soon after.
        context.startForegroundService(intent);
    }

    public static void finishTask(Context context, long taskId)
    {
        Plan.updateStatus(taskId, Plan.Status_Merging);

        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra("action", "Finish");
        intent.putExtra("taskId", taskId);
        context.startService(intent);
    }

    public static void stopTask(Context context, long taskId)
    {
        Plan.updateStatus(taskId, Plan.Status_Failed);

        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra("action", "Stop");
        intent.putExtra("taskId", taskId);
        context.startService(intent);
    }

    public static void openTaskFile(Context context, long taskId)
    {
        Plan plan = Plan.getPlan(taskId);
        // Returns silently when the plan is missing or has no target URI.
        if (plan == null || StringUtils.isEmpty(plan.targetUri))
        {
            return;
        }
        Uri targetUri = Uri.parse(plan.targetUri);
        String mimeType = FileHelper.getMimeType(plan.fileName);
        AndroidVersion.openFile(context, targetUri, mimeType);
    }

    public static void deleteTask(Context context, long taskId, boolean deleteFile)
    {
        // Stopping first marks the task Failed and sends Stop before its record and files are
        // removed.
        DownloadTasks.stopTask(context, taskId);

        Plan plan = Plan.getPlan(taskId);
        if (plan != null)
        {
            if (deleteFile && StringUtils.isNotEmpty(plan.targetUri))
            {
                Uri fullUri = Uri.parse(plan.targetUri);
                DocumentFile targetFile = DocumentFile.fromSingleUri(context, fullUri);
                if (targetFile.exists())
                {
                    targetFile.delete();
                }
            }

            Plan.delete(taskId);
        }

        // The task directory is removed even when no Plan record exists for the id.
        DownloadTask.deleteTaskDir(context, taskId);
    }

    public static void deleteAllTasks(Context context, boolean deleteFile)
    {
        for (Plan item : Plan.getPlanList())
        {
            deleteTask(context, item.getId(), deleteFile);
        }
    }

    public static void requestYoutubeFormats(Context ctx, JSONArray formats, Consumer<JSONObject> callback)
    {
        if (ytRequestHandler == null)
        {
            Toast.makeText(ctx, "not support youtube", Toast.LENGTH_SHORT).show();
            return;
        }

        // Packs the formats and the callback into one request. When and whether the callback runs
        // is up to ytRequestHandler.
        YtRequest request = new YtRequest();
        request.formats = formats;
        request.callback = callback;
        ytRequestHandler.accept(request);
    }
}
