package com.valretro.download.component;

import android.content.Context;
import android.util.AttributeSet;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.valretro.download.core.Plan;
import com.valretro.juicer.view.JListView;

import org.apache.commons.lang3.StringUtils;

import app.util.UrlFileUtils;
import resources.Layouts;

/**
 * The download tasks (newest first) as rows with status, progress and speed. While registered the
 * rows are reloaded every second; TaskListPresenter handles taps and the row menu.
 */
public class TaskListView extends JListView {

    public interface Listener {
        void onMediaSelected(String url);

        void onDownloadError(String error);
    }

    Listener listener;
    private String filter = "";
    private boolean castEnable;
    private final TaskListRefresher refresher = new TaskListRefresher(this);

    public TaskListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnListClickListener(new TaskListPresenter(this));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Keeps the tasks whose file name or url contains the text (any case); empty keeps all. */
    public void setFilter(String filter) {
        this.filter = filter;
        getData();
    }

    /** Finished tasks get a cast button. */
    public void setCastEnable(boolean castEnable) {
        this.castEnable = castEnable;
    }

    public void register() {
        refresher.start();
    }

    public void unregister() {
        refresher.stop();
    }

    /** Reloads the rows from the plans. */
    public void getData() {
        JSONArray rows = new JSONArray();
        for (Plan plan : Plan.getPlanList()) {
            if (StringUtils.isNotEmpty(filter) && !StringUtils.containsIgnoreCase(plan.fileName, filter)
                    && !StringUtils.containsIgnoreCase(plan.url, filter)) {
                continue;
            }
            JSONObject row = new JSONObject();
            row.put("id", plan.getId());
            row.put("fileName", StringUtils.isNotEmpty(plan.fileName) ? plan.fileName : plan.url);
            row.put("url", plan.url);
            row.put("status", plan.status);
            row.put("progressText", plan.progressText);
            boolean downloading = Plan.Status_Downloading.equals(plan.status);
            row.put("speed", downloading && plan.speed > 0 ? UrlFileUtils.formatFileSize(plan.speed) + "/s" : "");
            row.put("failed", Plan.Status_Failed.equals(plan.status) && StringUtils.isNotEmpty(plan.remark));
            row.put("remark", plan.remark);
            row.put("castable", castEnable && Plan.Status_Finish.equals(plan.status)
                    && StringUtils.isNotEmpty(plan.targetUri));
            rows.add(row);
        }
        setData(rows, Layouts.itemDownloadTask, true);
    }
}
