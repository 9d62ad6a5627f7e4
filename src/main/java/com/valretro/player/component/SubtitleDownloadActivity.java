/*
 * Lists subtitle search results passed in as JSON and lets the user download one. pickSubtitle
 * launches it and delivers the result, and onCreate parses the "subtitleInfoList" extra into
 * Subtitle objects, one row each. A row tap offers Download or Save As, and either way the archive
 * is first downloaded to a temporary file. Then choice 0 returns a file URI and name as the
 * activity result, and any other choice asks for a document location and copies the file there.
 * The static methods are entry points for the consumer helper classes.
 */
package com.valretro.player.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.github.wtekiela.opensub4j.response.SubtitleInfo;
import com.valretro.common.proxy.ActivityLauncher;
import com.valretro.juicer.view.JListView;

import resources.LayoutIds;
import resources.ViewIds;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.function.Consumer;

import app.util.DialogHelper;
import app.util.DocumentIntents;
import app.util.FileHelper;
import app.util.UrlFileUtils;
import subtitle.SubtitleDownloader;
import app.activity.ActivityCaller;
import app.activity.ActivityResultContract;

public final class SubtitleDownloadActivity extends ActivityLauncher {

    private JListView listView;

    /**
     * The list index picked here is carried unchanged through the download to
     * handleDownloadedFile.
     */
    public static void handleDownloadChoice(
            SubtitleDownloadActivity activity,
            Subtitle subtitle,
            Integer choice
    ) {
        activity.downloadArchive(subtitle, choice);
    }

    public static void addSubtitle(SubtitleDownloadActivity activity, Subtitle subtitle) {
        activity.addSubtitleRow(subtitle);
    }

    public static void onFileSaved(SubtitleDownloadActivity activity, File tempFile, Uri uri) {
        activity.saveSubtitleFile(tempFile, uri);
    }

    public static void onFileDownloaded(
            SubtitleDownloadActivity activity,
            Integer choice,
            Subtitle subtitle,
            File tempFile
    ) {
        activity.handleDownloadedFile(choice, subtitle, tempFile);
    }

    static void onItemClicked(SubtitleDownloadActivity activity, Subtitle subtitle) {
        activity.showDownloadOptions(subtitle);
    }

    /**
     * Index 0 is "Download" and 1 is "Save As"; handleDownloadedFile branches on this index.
     */
    private void showDownloadOptions(Subtitle subtitle) {
        DialogHelper.showChoiceList(
                this.getActivity(),
                null,
                new String[]{"Download", "Save As"},
                new DownloadChoiceConsumer(this, subtitle)
        );
    }

    /**
     * Copy failures are reported by a toast; the activity stays open in both cases.
     */
    private void saveSubtitleFile(File tempFile, Uri uri) {
        try {
            FileHelper.copyFileToUri(this.getActivity(), tempFile, uri, null);
            Toast.makeText(this.getActivity(), "save success", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this.getActivity(), "save file error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void handleDownloadedFile(
            Integer choice,
            Subtitle subtitle,
            File tempFile
    ) {
        if (choice == 0) {
            SubtitleUri subtitleUri = new SubtitleUri();
            // The result points to the local temporary file as a file URI and carries the
            // subtitle's file name for display.
            subtitleUri.uri = Uri.fromFile(tempFile).toString();
            subtitleUri.name = subtitle.fileName;

            Intent resultIntent = new Intent();
            resultIntent.putExtra("subtitleUri", subtitleUri);
            this.getActivity().setResult(Activity.RESULT_OK, resultIntent);
            this.finish();
        } else {
            // Save As keeps the activity open; the MIME type is taken from the subtitle's file
            // name.
            DocumentIntents.createDocument(
                    this.getActivity(),
                    FileHelper.getMimeType(subtitle.fileName),
                    subtitle.fileName,
                    new SaveUriConsumer(this, tempFile)
            );
        }
    }

    private void downloadArchive(Subtitle subtitle, Integer choice) {
        SubtitleDownloader.download(
                this.getActivity(),
                true,
                subtitle.zipDownloadLink,
                new DownloadFileConsumer(this, choice, subtitle)
        );
    }

    private void addSubtitleRow(Subtitle subtitle) {
        JSONObject row = new JSONObject();
        row.put("title", subtitle.fileName);
        // Example: a rating of 8.5 and 120 downloads give "rating 8.5" and "download 120".
        row.put("rating", "rating " + subtitle.subtitleRating);
        row.put("downloadNum", "download " + subtitle.downloadsNo);
        // Joins the format and the formatted size with a slash, e.g. "srt/" followed by the size
        // text.
        row.put("format", subtitle.format + "/" + UrlFileUtils.formatFileSize(subtitle.subtitleSize));
        // The Subtitle itself is stored under "obj" so the click handler can read it back with
        // getObject.
        row.put("obj", subtitle);
        this.listView.addItem(row, LayoutIds.SUBTITLE_ROW, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(LayoutIds.DOWNLOAD_LAYOUT);
        this.listView = this.getView(ViewIds.LIST, JListView.class);
        this.listView.setOnListClickListener(new JListView.OnListClickListener() {
            @Override
            public void onItemClick(View view, JSONObject data, int position) {
                // Rebuilds the Subtitle from the row's "obj" entry.
                Subtitle subtitle = data.getObject("obj", Subtitle.class);
                SubtitleDownloadActivity.onItemClicked(SubtitleDownloadActivity.this, subtitle);
            }
        });

        List<Subtitle> items = JSON.parseArray(
                this.getIntent().getStringExtra("subtitleInfoList"),
                Subtitle.class
        );
        items.forEach(new SubtitleConsumer(this));
        // The adapter is refreshed once, after all rows have been added.
        this.listView.getAdapter().notifyDataSetChanged();
    }

    /**
     * The SubtitleInfo list is serialized to JSON, and onCreate parses it back as Subtitle, so
     * fields carry over by matching names. The callback runs only when the activity reports
     * success.
     */
    public static void pickSubtitle(ActivityCaller caller, List<SubtitleInfo> subtitleInfoList, Consumer<SubtitleUri> callback) {
        caller.launchForResult(new ActivityResultContract<SubtitleUri>() {
            @Override
            public SubtitleUri parseResult(int resultCode, Intent data) {
                return (SubtitleUri) data.getSerializableExtra("subtitleUri");
            }

            @Override
            public Intent createIntent(Context context) {
                Intent intent = ActivityLauncher.createIntent(context, SubtitleDownloadActivity.class);
                intent.putExtra("subtitleInfoList", JSON.toJSONString(subtitleInfoList));
                return intent;
            }

            @Override
            public void onActivityResult(boolean success, SubtitleUri result) {
                if (success) {
                    callback.accept(result);
                }
            }
        });
    }

    /**
     * Serializable so it can travel as the "subtitleUri" intent extra back to the caller.
     */
    public static class SubtitleUri implements Serializable {
        public String uri;
        public String name;
    }

    static class Subtitle implements Serializable {
        public String fileName;
        public String format;
        public int subtitleSize;
        public double subtitleRating;
        public int downloadsNo;
        public String zipDownloadLink;
        public String language;

        private Subtitle() {}
    }

}
