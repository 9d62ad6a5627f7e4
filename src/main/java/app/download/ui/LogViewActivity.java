/*
 * Shows the text of a log file and lets the user copy it. start passes a directory string as the
 * downloadDir extra, and onCreate appends "log" to it and reads that file as UTF-8 into the
 * TextView, or toasts when it is absent. copy takes whatever the view currently shows.
 */
package app.download.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import org.apache.commons.io.FileUtils;

import com.valretro.common.proxy.ActivityLauncher;

import resources.Ids;
import resources.Layouts;
import app.util.AndroidVersion;

public final class LogViewActivity extends ActivityLauncher {
  private TextView logView;

  public static void start(Context context, String downloadDir) {
    Intent intent = ActivityLauncher.createIntent(context, LogViewActivity.class);
    intent.putExtra("downloadDir", downloadDir);
    context.startActivity(intent);
  }

  public void copy(View view) {
    String text = this.logView.getText().toString();
    AndroidVersion.copyToClipboard(getContext(), text);

    Toast.makeText(getContext(), "copy to clipboard", Toast.LENGTH_SHORT).show();
  }

  @Override
  protected void onCreate(Bundle bundle) {
    setContentView(Layouts.activityLog);

    this.logView = getView(Ids.log, TextView.class);

    try {
      // Plain concatenation, so the directory must end with a separator: ".../.tasks/7/" gives
      // ".../.tasks/7/log".
      File logFile = new File(getIntent().getStringExtra("downloadDir") + "log");

      if (logFile.exists()) {
        String content = FileUtils.readFileToString(logFile, "utf-8");
        this.logView.setText(content);
      } else {
        Toast.makeText(getContext(), "log file not exists", Toast.LENGTH_SHORT).show();
      }
    } catch (Exception e) {
      // Read failures are only printed, leaving the view empty and showing no toast.
      e.printStackTrace();
    }
  }
}
