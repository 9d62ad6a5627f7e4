/*
 * Screen where a download task is checked and finished before it starts. It receives a
 * DownloadInfo through its launching Intent, prefills URL, headers, size and file name, and lets
 * the user pick a save directory, a task type or a local .m3u8 file. Header probing through
 * HttpDownloader can update the shown size, the parallel switch and a suggested file name. ok()
 * validates the form in order, writes it into the same DownloadInfo, and either returns it at once
 * or first checks the content length to decide on parallel download. Static bind* methods are
 * entry points that let helper callback classes reach the private handlers.
 */
package app.download.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.documentfile.provider.DocumentFile;

import com.valretro.common.activity.CommonWebActivity;
import com.valretro.common.proxy.ActivityLauncher;
import com.valretro.download.api.DownloadInfo;
import com.valretro.download.enums.TaskType;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;

import download.ext.DownloadLocations;
import download.ext.DownloadTasks;
import app.activity.ActivityCaller;
import app.activity.ActivityResultContract;
import resources.Ids;
import resources.Layouts;
import app.util.DialogHelper;
import app.util.DocumentIntents;
import app.util.FileHelper;
import app.util.HttpDownloader;
import app.util.UiThreadRunner;
import app.util.UrlFileUtils;

/**
 * 下载任务配置界面
 */
public class DownloadTaskActivity extends ActivityLauncher {

    private EditText urlInput;
    private EditText fileNameInput;
    private TextView locationText;
    private TextView fileSizeText;
    private EditText headersInput;
    private TextView taskTypeText;
    private TextView headersText;
    private SwitchCompat parallelSwitch;
    /**
     * Starts as the stored download location from onCreate and is replaced by setSaveLocation;
     * ok() requires it to exist, be a directory and be writable.
     */
    private DocumentFile saveDirectory;
    /**
     * Task received from the launching Intent; ok() writes the form into this same object and
     * returns it.
     */
    private DownloadInfo downloadInfo;
    private boolean localM3u8Enabled;
    /**
     * Gates the parallel row and note and every use of parallelSwitch: header probing only moves
     * the switch, and ok() only checks the content length, when this is true.
     */
    private boolean parallelEnabled;

    /**
     * Shows the size and name already known from downloadInfo, then starts a header request with
     * the same URL and headers; applyResponseHeaders never overwrites a name field that is already
     * filled.
     */
    private void fetchFileInfo() {
        if (downloadInfo.fileLength > 0) {
            fileSizeText.setText(UrlFileUtils.formatFileSize(downloadInfo.fileLength));
        }

        if (StringUtils.isNotEmpty(downloadInfo.fileName)) {
            fileNameInput.setText(downloadInfo.fileName);
        }

        HttpDownloader.fetchHeaders(downloadInfo.url, downloadInfo.headers,
                new MapResultListener(this));
    }

    /**
     * FLV live is tested before TS live, and an empty or unmatched URL falls back to Automatic.
     * Underscores become spaces for display, e.g. FLV_Live shows as "FLV Live", which ok() maps
     * back to the constant name.
     */
    private void updateTaskType() {
        String url = urlInput.getText().toString().trim();
        if (StringUtils.isEmpty(url)) {
            taskTypeText.setText(TaskType.Automatic.name());
        } else if (DownloadTasks.getFeature().isFlvLive(url)) {
            taskTypeText.setText(TaskType.FLV_Live.name().replace("_", " "));
        } else if (DownloadTasks.getFeature().isTsLive(url)) {
            taskTypeText.setText(TaskType.TS_Live.name().replace("_", " "));
        } else {
            taskTypeText.setText(TaskType.Automatic.name());
        }
    }

    /**
     * Header names match case-insensitively. Content-Length updates the size and, with parallel
     * enabled, the switch; a file name is suggested only while the name field is empty. Any
     * exception, such as a non-numeric Content-Length in Long.parseLong, is caught below and skips
     * the remaining steps.
     */
    private void applyResponseHeaders(Map headers) {
        if (fileNameInput == null) {
            return;
        }
        try {
            String contentType = null;
            String contentDisposition = null;
            for (Object headerKey : headers.keySet()) {
                String key = (String) headerKey;
                if ("content-type".equals(key.toLowerCase())) {
                    contentType = ((String) headers.get(key)).trim();
                } else if ("content-disposition".equals(key.toLowerCase())) {
                    String[] dispositionParts = ((String) headers.get(key)).split(";");
                    for (String part : dispositionParts) {
                        // E.g. the part filename="clip.mov" passes this test, and its text after =
                        // loses its quotes to give clip.mov; a filename*= part does not match this
                        // prefix.
                        if (part.toLowerCase().trim().startsWith("filename=")) {
                            contentDisposition = part.trim().split("=")[1]
                                    .trim().replace("\"", "").replace("'", "");
                        }
                    }
                } else if ("content-length".equals(key.toLowerCase())) {
                    long fileSize = Long.parseLong(((String) headers.get(key)).trim());
                    String formattedSize = UrlFileUtils.formatFileSize(fileSize);
                    fileSizeText.setText(formattedSize);
                    if (this.parallelEnabled) {
                        // 52,428,800 bytes (50 MiB): only a strictly larger size turns the switch
                        // on, and a smaller one turns it off.
                        this.parallelSwitch.setChecked(fileSize > 1024 * 1024 * 50L);
                    }
                }
            }

            // A name typed by the user or prefilled from downloadInfo is kept; only the size and
            // switch above were updated.
            if (StringUtils.isNotEmpty(fileNameInput.getText().toString())) {
                return;
            }

            String extensionFromMime;
            if (StringUtils.isNotEmpty(contentDisposition)) {
                // A server-given playlist name ending in .m3u8 or .mpd becomes video.mp4; any
                // other given name is used as is.
                if (contentDisposition.endsWith(".m3u8") || contentDisposition.endsWith(".mpd")) {
                    fileNameInput.setText("video.mp4");
                } else {
                    fileNameInput.setText(contentDisposition);
                }
                return;
            }

            String urlWithoutParams = downloadInfo.url.split("\\?")[0].split("#")[0];
            String urlFileName = urlWithoutParams.split("/")[urlWithoutParams.split("/").length - 1];
            if (urlFileName.contains(".m3u8") || urlFileName.contains(".mp4") || urlFileName.contains(".mpd")) {
                fileNameInput.setText("video.mp4");
            } else if (urlFileName.contains(".flv") && DownloadTasks.getFeature().isFlvLive(downloadInfo.url)) {
                fileNameInput.setText("video.mp4");
            } else {
                // The extension comes from the response Content-Type, else from
                // downloadInfo.mimeType, and is appended unless the name already ends with it or
                // it is .html; e.g. if the lookup gives .zip, download becomes download.zip.
                extensionFromMime = FileHelper.getExtensionFromMime(contentType);
                if (StringUtils.isEmpty(extensionFromMime)) {
                    extensionFromMime = FileHelper.getExtensionFromMime(this.downloadInfo.mimeType);
                }
                if (StringUtils.isNotEmpty(extensionFromMime) && !urlFileName.endsWith(extensionFromMime) && !extensionFromMime.equals(".html")) {
                    urlFileName = urlFileName + extensionFromMime;
                }
                fileNameInput.setText(urlFileName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void bindExportHeaders(DownloadTaskActivity owner, Map map) {
        owner.exportHeaders(map);
    }

    /**
     * Wraps the headers in a MapResultRunnable scheduled through UiThreadRunner with this screen's
     * Activity.
     */
    private void exportHeaders(Map headers) {
        UiThreadRunner.runOnUiThread(this.getActivity(), new MapResultRunnable(this, headers));
    }

    /**
     * Closes the progress dialog, then decides by length: 0 or less keeps the screen open with a
     * message, 52,428,800 bytes (50 MiB) or more returns the task with parallel on, and anything
     * smaller returns it with parallel off.
     */
    private void onContentLengthChecked(Dialog progressDialog, Long contentLength) {
        DialogHelper.dismissSafely(progressDialog);
        if (contentLength <= 0L) {
            Toast.makeText(this.getContext(), "fail to read content length, disable parallel and try again", Toast.LENGTH_LONG).show();
        } else if (contentLength >= 1024 * 1024 * 50L) {
            this.downloadInfo.parallel = true;
            this.returnResult(this.downloadInfo);
        } else {
            this.downloadInfo.parallel = false;
            this.returnResult(this.downloadInfo);
        }

    }

    public static void bindContentLengthCheck(DownloadTaskActivity owner, Dialog dialog, Long contentLength) {
        owner.onContentLengthChecked(dialog, contentLength);
    }

    public static void bindResponseHeaders(DownloadTaskActivity owner, Map map) {
        owner.applyResponseHeaders(map);
    }

    /**
     * Schedules a LongResultRunnable carrying the dialog and length through UiThreadRunner with
     * this screen's Activity.
     */
    private void onParallelCheck(Dialog progressDialog, Long contentLength) {
        UiThreadRunner.runOnUiThread(this.getActivity(), new LongResultRunnable(this, progressDialog, contentLength));
    }

    public static void bindParallelCheck(DownloadTaskActivity owner, Dialog dialog, Long contentLength) {
        owner.onParallelCheck(dialog, contentLength);
    }

    /**
     * Stores the directory for ok() and shows its name.
     */
    private void setSaveLocation(DocumentFile directory) {
        this.saveDirectory = directory;
        this.locationText.setText(DownloadLocations.getDirName(directory));
    }

    /**
     * options are the display strings from selectTaskType, so ok() can map the shown text back to
     * a TaskType.
     */
    private void onTaskTypeSelected(String[] options, Integer selectedIndex) {
        this.taskTypeText.setText(options[selectedIndex]);
    }

    static void bindUpdateTaskType(DownloadTaskActivity owner) {
        owner.updateTaskType();
    }

    public static void bindTaskTypeSelected(DownloadTaskActivity owner, String[] options, Integer selectedIndex) {
        owner.onTaskTypeSelected(options, selectedIndex);
    }

    public static void bindSaveLocation(DownloadTaskActivity owner, DocumentFile directory) {
        owner.setSaveLocation(directory);
    }

    private Map<String, String> parseHeaders(String rawHeaders) {
        if (StringUtils.isEmpty(rawHeaders)) {
            return new HashMap<>();
        } else {
            Map<String, String> headers = new HashMap<>();
            for (String line : rawHeaders.split("\n")) {
                int colonIndex = line.indexOf(":");
                if (colonIndex > 0) {
                    headers.put(line.split(":")[0].trim(), line.substring(colonIndex + 1).trim());
                }
            }
            return headers;
        }
    }

    /**
     * Uses the extra key "downloadInfo", the same one parseResult in startForResult reads, then
     * closes the screen.
     */
    private void returnResult(DownloadInfo result) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("downloadInfo", result);
        this.getActivity().setResult(Activity.RESULT_OK, resultIntent);
        this.finish();
    }

    static void bindReturnResult(DownloadTaskActivity owner, DownloadInfo result) {
        owner.returnResult(result);
    }

    /**
     * createIntent passes the flags and task under the keys onCreate reads, and listener is called
     * with the returned DownloadInfo only on success.
     */
    public static void startForResult(ActivityCaller caller, DownloadInfo downloadInfo, boolean localM3u8Enabled, boolean parallelEnabled, Consumer<DownloadInfo> listener) {
        caller.launchForResult(new ActivityResultContract<DownloadInfo>() {
            @Override
            public DownloadInfo parseResult(int resultCode, Intent data) {
                return (DownloadInfo) data.getSerializableExtra("downloadInfo");
            }

            @Override
            public Intent createIntent(Context context) {
                Intent intent = ActivityLauncher.createIntent(caller, DownloadTaskActivity.class);
                intent.putExtra("enableLocalM3U8", localM3u8Enabled);
                intent.putExtra("enableParallel", parallelEnabled);
                intent.putExtra("downloadInfo", downloadInfo);
                return intent;
            }

            @Override
            public void onActivityResult(boolean isSuccess, DownloadInfo result) {
                if (isSuccess) {
                    listener.accept(result);
                }
            }
        });
    }

    public void selectLocation(View view) {
        DownloadLocations.pickDownloadDirectory(getActivity(), false, new DocumentPickListener(this));
    }

    /**
     * Accepts only a name ending in .m3u8 of at most 5,242,880 bytes (5 MiB), with the same
     * message for either failure. An accepted file returns at once as a new DownloadInfo built
     * from its document URI and named video.mp4, without the URL, name and directory checks of
     * ok().
     */
    public void selectFile(View view) {
        DocumentIntents.openDocuments(this.getActivity(), null, new DocumentIntents.DocumentPickCallback() {
            @Override
            public void onDocumentPicked(Uri documentUri, String fileName, long fileSize) {
                if (!fileName.endsWith(".m3u8")) {
                    Toast.makeText(DownloadTaskActivity.this.getContext(), "error file", Toast.LENGTH_SHORT).show();
                } else if (fileSize > 1024 * 1024 * 5L) {
                    Toast.makeText(DownloadTaskActivity.this.getContext(), "error file", Toast.LENGTH_SHORT).show();
                } else {
                    DownloadInfo downloadInfo = new DownloadInfo(null, documentUri.toString());
                    downloadInfo.fileName = "video.mp4";
                    DownloadTaskActivity.bindReturnResult(DownloadTaskActivity.this, downloadInfo);
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Same display form as updateTaskType, so ok() can rebuild the enum name by turning spaces
     * back into underscores.
     */
    public void selectTaskType(View view) {
        String[] options = new String[]{TaskType.Automatic.name(), TaskType.FLV_Live.name().replace("_", " "), TaskType.TS_Live.name().replace("_", " ")};
        DialogHelper.showChoiceList(this.getActivity(), "Select Task Type", options, new OptionPickListener(this, options));
    }

    public void m3u8Test(View view) {
        CommonWebActivity.open(view.getContext(), "/app-m3u8test.html");
    }

    /**
     * Checks stop at the first failure with a message: URL, file name, a dot for the extension, a
     * refused host. Passing input is written into downloadInfo before the directory checks, so a
     * failed directory check leaves those fields already changed.
     */
    public void ok(View view) {
        String url = urlInput.getText().toString().trim();
        String fileName = fileNameInput.getText().toString().trim();
        String taskType = taskTypeText.getText().toString().trim();
        String headers = headersInput.getText().toString().trim();
        if (StringUtils.isEmpty(url)) {
            Toast.makeText(this.getContext(), "url is null", Toast.LENGTH_SHORT).show();
        } else if (StringUtils.isEmpty(fileName)) {
            Toast.makeText(this.getContext(), "filename is null", Toast.LENGTH_SHORT).show();
        } else if (!fileName.contains(".")) {
            Toast.makeText(this.getContext(), "error filename without extension", Toast.LENGTH_LONG).show();
        } else if (url.contains(".youtube.com")) {
            Toast.makeText(this.getContext(), "unable to download youtube due to policy issues", Toast.LENGTH_LONG).show();
        } else {
            // 将输入内容写入当前的DownloadInfo
            DownloadInfo taskInfo = downloadInfo;
            if (!url.startsWith("http")) {
                url = "http://" + url;
            }
            taskInfo.url = url;
            taskInfo.fileName = fileName;
            // The edited headers replace whatever headers the task arrived with.
            taskInfo.headers = this.parseHeaders(headers);
            // Text that is not a TaskType constant name after this replacement makes valueOf throw
            // IllegalArgumentException.
            taskInfo.taskType = TaskType.valueOf(taskType.replace(" ", "_"));
            if (this.saveDirectory == null) {
                Toast.makeText(this.getContext(), "please select location directory to save file", Toast.LENGTH_LONG).show();
            } else if (this.saveDirectory.exists() && this.saveDirectory.isDirectory()) {
                if (this.saveDirectory.canWrite()) {
                    taskInfo.location = this.saveDirectory.getUri().toString();
                    // 处理并行下载相关逻辑
                    if (this.parallelEnabled && this.parallelSwitch.isChecked()) {
                        Dialog dialog = DialogHelper.createProgressDialog(this.getActivity(), null, false, null);
                        DialogHelper.showDialog(dialog);
                        HttpDownloader.getContentLength(taskInfo.url, taskInfo.headers,
                                new LongResultListener(this, dialog));
                    } else {
                        taskInfo.parallel = false;
                        this.returnResult(taskInfo);
                    }
                } else {
                    Toast.makeText(this.getContext(), "location directory does not have write permission", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this.getContext(), "location directory is not exists", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * downloadInfo must be in the Intent, since its url is read below. The local .m3u8 panel and
     * parallel views stay hidden unless their flags are set, and the feature object is initialised
     * before updateTaskType asks it about the URL.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(Layouts.activity_download_task);
        this.downloadInfo = (DownloadInfo) this.getIntent().getSerializableExtra("downloadInfo");
        this.localM3u8Enabled = this.getIntent().getBooleanExtra("enableLocalM3U8", false);
        this.parallelEnabled = this.getIntent().getBooleanExtra("enableParallel", false);
        this.urlInput = this.getView(Ids.url_input, EditText.class);
        this.fileNameInput = this.getView(Ids.file_name_input, EditText.class);
        this.headersInput = this.getView(Ids.headers_input, EditText.class);
        this.headersText = this.getView(Ids.headers_text, TextView.class);
        this.fileSizeText = this.getView(Ids.file_size_text, TextView.class);
        this.locationText = this.getView(Ids.location_text, TextView.class);
        this.taskTypeText = this.getView(Ids.task_type_text, TextView.class);
        this.parallelSwitch = this.getView(Ids.parallel_switch, SwitchCompat.class);
        this.getView(Ids.local_m3u8_panel).setVisibility(this.localM3u8Enabled ? View.VISIBLE : View.GONE);
        this.getView(Ids.parallel_row).setVisibility(this.parallelEnabled ? View.VISIBLE : View.GONE);
        this.getView(Ids.parallel_note).setVisibility(this.parallelEnabled ? View.VISIBLE : View.GONE);
        DownloadTasks.getFeature().init(getActivity());
        this.saveDirectory = DownloadLocations.getDownloadLocation(this.getContext());
        this.locationText.setText(DownloadLocations.getDirName(this.saveDirectory));
        // Without a URL nothing is prefilled: no text listener, header list, probe or task-type
        // update.
        if (StringUtils.isEmpty(downloadInfo.url)) {
            return;
        }
        this.urlInput.setText(downloadInfo.url);
        this.urlInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                DownloadTaskActivity.bindUpdateTaskType(DownloadTaskActivity.this);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        if (this.downloadInfo.headers != null) {
            StringBuilder headersText = new StringBuilder();
            for (String key : this.downloadInfo.headers.keySet()) {
                // A Range header, matched case-insensitively, is left out; since ok() replaces the
                // task's headers with the parsed field, it is dropped from the returned task too.
                // Lines use the Name:value form parseHeaders reads back.
                if (!key.trim().toLowerCase().equals("range")) {
                    headersText.append(key.trim()).append(":").append(this.downloadInfo.headers.get(key).trim()).append("\n");
                }
            }
            this.headersInput.setText(headersText.toString());
            this.headersText.setText(headersText.toString());
        }
        this.fetchFileInfo();
        this.updateTaskType();
    }


}
