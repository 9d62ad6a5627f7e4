/*
 * Lets the user pick a merge mode for one task and opens MergeActivity with that mode. The task id
 * comes from the taskId extra and is 0 when absent. The hardware and software modes always
 * proceed, while without-transcoding is refused for plan types other than the two M3U8 ones.
 */
package app.download.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.valretro.common.proxy.ActivityLauncher;
import com.valretro.download.core.Plan;

import resources.Layouts;

public final class MergeModeActivity extends ActivityLauncher {
  private long taskId;

  public static void start(Context context, long taskId) {
    Intent intent = ActivityLauncher.createIntent(context, MergeModeActivity.class);
    intent.putExtra("taskId", taskId);
    context.startActivity(intent);
  }

  public void hardware(View view) {
    MergeActivity.start(getActivity(), this.taskId, "hardware");
  }

  @Override
  protected void onCreate(Bundle bundle) {
    setContentView(Layouts.activityMergeMode);
    this.taskId = getIntent().getLongExtra("taskId", 0L);
  }

  public void software(View view) {
    MergeActivity.start(getActivity(), this.taskId, "software");
  }

  public void withoutTranscoding(View view) {
    int type = Plan.getPlan(this.taskId).type;

    // Only the two M3U8 plan types reach MergeActivity in this mode; every other type gets the
    // toast.
    if (type == Plan.Type_M3U8 || type == Plan.Type_M3U8_Live) {
      MergeActivity.start(getActivity(), this.taskId, "without-transcoding");
    } else {
      Toast.makeText(getContext(), "mpd not support", Toast.LENGTH_SHORT).show();
    }
  }
}
