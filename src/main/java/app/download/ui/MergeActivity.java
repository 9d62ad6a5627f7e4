/*
 * Lists the files in one download task's working directory and merges them into a single output.
 * onCreate reads the taskId and type extras, derives the directory from them and fills the list
 * sorted by name length; tapping a row opens that file. audioCodec stores the chosen codec only as
 * the text of the audioCodec TextView, and forceMerge reads that text back. It then builds merge
 * data for the task's Plan type and hands it to the M3U8 or MPD merger. Results come back through
 * MergeResultHandler, which also closes the progress dialog that forceMerge opens.
 */
package app.download.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson2.JSONObject;
import com.valretro.common.proxy.ActivityLauncher;
import com.valretro.download.core.M3U8DownloadTask;
import com.valretro.download.core.LiveDownloader;
import com.valretro.download.core.M3U8LiveTask;
import com.valretro.download.core.MpdDownloadTask;
import com.valretro.download.core.Plan;
import com.valretro.download.m3u8.M3U8MergeData;
import com.valretro.download.mpd.MPDMergeData;
import com.valretro.juicer.view.JListView;

import java.io.File;
import java.util.Arrays;

import resources.Ids;
import resources.Layouts;
import app.util.AndroidVersion;
import app.util.AppVersion;
import app.util.DialogHelper;
import app.util.UrlFileUtils;
import media.m3u8merge.M3U8Writer;
import media.mpdmerge.MpdMerger;

public final class MergeActivity extends ActivityLauncher {
  /**
   * Read from the taskId extra; it is 0 when the extra is missing.
   */
  private long taskId;
  /**
   * Always ends with "/", so callers append file names directly, as LogViewActivity does with
   * "log".
   */
  private String outputDir;
  /**
   * Merge mode string from the type extra, such as "hardware", "software" or
   * "without-transcoding"; it is passed unchanged to the merger.
   */
  private String type;

  private JListView listView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setContentView(Layouts.activityMerge);

    this.taskId = getIntent().getLongExtra("taskId", 0);

    this.type = getIntent().getStringExtra("type");

    // Example: taskId 42 gives "<downloads dir>/.tasks/42/".
    this.outputDir = AppVersion.getStorageDir(getContext(), Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
        + "/.tasks/" + this.taskId + "/";

    TextView textViewOutputDir = getView(Ids.outputDir, TextView.class);
    textViewOutputDir.setText(this.outputDir);

    getView(Ids.type, TextView.class).setText(this.type);

    this.listView = getView(Ids.fileList, JListView.class);

    this.listView.setOnListClickListener(new JListView.OnListClickListener() {
      @Override
      public void onListClick(View view, JSONObject jSONObject, int position) {
        // refreshFileList stores each file's absolute path under this key.
        String path = jSONObject.getString("path");
        AndroidVersion.openFile(getContext(), path);
      }
    });

    refreshFileList();
  }

  private void refreshFileList() {
    this.listView.getAdapter().clear(false);

    File outputDirFile = new File(this.outputDir);
    // If the directory is missing, or listFiles returns null (on an I/O error or for a
    // non-directory), the list stays empty, but it is still refreshed below.
    if (outputDirFile.exists()) {
      File[] files = outputDirFile.listFiles();
      if (files != null) {

        // Length order puts "9.ts" before "10.ts", which gives numeric order for unpadded numbered
        // names. Arrays.sort on objects is stable, so names of equal length keep the order
        // listFiles returned.
        Arrays.sort(files, new FileNameLengthComparator());

        for (File file : files) {
          // Directories are skipped and take no index number.
          if (file.isFile()) {
            JSONObject entry = new JSONObject();
            // Numbered from the count already added, so the third file gets "3. ".
            entry.put("index", (this.listView.getAdapter().getItems().size() + 1) + ". ");
            entry.put("title", file.getName());
            entry.put("size", UrlFileUtils.formatFileSize(file.length()));
            entry.put("path", file.getAbsolutePath());
            this.listView.addItem(entry, Layouts.itemMergeFile, false);
          }
        }
      }
    }

    // One refresh after all rows are added; it also runs when nothing was added, so a cleared list
    // shows as empty.
    this.listView.getAdapter().notifyDataSetChanged();
  }

  // Shorter file names sort first.
  private static int compareNameLength(File left, File right) {
    // Compares character counts only: "a.ts" against "bb.ts" is 4 against 5 and returns -1, and
    // names of equal length return 0 whatever their text.
    if (left.getName().length() > right.getName().length()) {
      return 1;
    }

    if (left.getName().length() < right.getName().length()) {
      return -1;
    }

    return 0;
  }

  /**
   * Sets the two extras that onCreate reads back.
   */
  public static void start(Context context, long taskId, String type) {
    Intent intent = ActivityLauncher.createIntent(context, MergeActivity.class);
    intent.putExtra("taskId", taskId);
    intent.putExtra("type", type);
    context.startActivity(intent);
  }

  public void audioCodec(View view) {
    // Matches MergeModeActivity, which treats the without-transcoding mode separately from the
    // other two.
    if (this.type.equals("without-transcoding")) {
      Toast.makeText(getContext(), "not support", Toast.LENGTH_SHORT).show();
      return;
    }

    String[] options = {"copy", "aac"};
    // The chosen index comes back through OptionSelectListener to onOptionSelected, which writes
    // that option into the audioCodec TextView.
    DialogHelper.showChoiceList(getActivity(), "Select Audio Codec", options,
        new OptionSelectListener(this, options));
  }

  /**
   * Public entry point used by FileNameLengthComparator.
   */
  public static int compareByNameLength(File left, File right) {
    return compareNameLength(left, right);
  }

  /**
   * Package-level accessor so that MergeResultHandler can open the log in this directory.
   */
  static String getOutputDir(MergeActivity activity) {
    return activity.outputDir;
  }

  public static void onOptionSelected(MergeActivity activity, String[] options, Integer index) {
    activity.showSelectedOption(options, index);
  }

  private void showSelectedOption(String[] options, Integer index) {
    TextView textAudioCodec = getView(Ids.audioCodec, TextView.class);
    // forceMerge later reads the text set here as the codec; an index outside the options array
    // throws.
    textAudioCodec.setText(options[index.intValue()]);
  }

  /**
   * The progress dialog is dismissed by MergeResultHandler when a result arrives, by the catch
   * block below, or at once for a plan type with nothing to merge.
   */
  public void forceMerge(View view) {
    Dialog progressDialog = DialogHelper.createProgressDialog(getActivity(), "merging", false, null);
    DialogHelper.showDialog(progressDialog);

    // A null plan makes plan.type throw inside the try below, so it ends in the catch with the
    // dialog dismissed.
    Plan plan = Plan.getPlan(this.taskId);

    M3U8MergeData m3u8MergeData;
    MPDMergeData mpdMergeData;

    TextView textAudioCodec = getView(Ids.audioCodec, TextView.class);
    // If no codec was picked, this is whatever text the view already holds.
    String audioCodec = textAudioCodec.getText().toString();

    // One handler per merge, bound to this dialog so that it can dismiss it when the result
    // arrives.
    MergeResultHandler mergeResultHandler = new MergeResultHandler(this, progressDialog);
    try {
      // Plan types 2 and 3 merge M3U8 data, 5 and 6 merge MPD data; other types only close the
      // dialog.
      switch (plan.type) {
        case Plan.Type_M3U8:
          m3u8MergeData = M3U8DownloadTask.createMergeData(this.taskId, this.outputDir);
          // Each branch attaches the plan before merging, so the merger receives the same Plan the
          // switch chose.
          m3u8MergeData.plan = plan;
          
          M3U8Writer.merge(getContext(),
              m3u8MergeData, this.type, audioCodec, mergeResultHandler);
          break;
        case Plan.Type_M3U8_Live:
          // Live playlists use the live task's builder but the same M3U8Writer.merge call.
          m3u8MergeData = M3U8LiveTask.buildMergeData(this.taskId, this.outputDir);
          m3u8MergeData.plan = plan;
          
          M3U8Writer.merge(getContext(),
              m3u8MergeData, this.type, audioCodec, mergeResultHandler);
          break;
        case Plan.Type_Mpd:
          mpdMergeData = MpdDownloadTask.createMergedMpd(this.taskId, this.outputDir);
          mpdMergeData.plan = plan;
          
          // MPD data goes to MpdMerger.hardMerge with the same type, codec and handler.
          MpdMerger.hardMerge(getContext(),
              mpdMergeData, this.type, audioCodec, mergeResultHandler);
          break;
        case Plan.Type_Mpd_Live:
          mpdMergeData = LiveDownloader.buildMergedMpd(this.taskId, this.outputDir);
          mpdMergeData.plan = plan;
          
          MpdMerger.hardMerge(getContext(),
              mpdMergeData, this.type, audioCodec, mergeResultHandler);
          break;
        default:
          // No merge runs in this case, so nothing else would close the dialog.
          DialogHelper.dismissSafely(progressDialog);
          break;
      }
    } catch (Exception exception) {
      exception.printStackTrace();
      DialogHelper.dismissSafely(progressDialog);
      // Failures while building the data or starting the merge are reported here with the
      // exception message.
      Toast.makeText(getContext(), "merge fail: " + exception.getMessage(),
          Toast.LENGTH_SHORT).show();
    }
  }
}
