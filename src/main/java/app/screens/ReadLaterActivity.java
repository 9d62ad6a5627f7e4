/*
 * Shows the saved read-later entries, each with its creation time, and returns the url the user
 * picks to the caller. startActivity launches the screen for a result and calls the callback only
 * when the result is successful. Tapping a row deletes that entry; then the screen either finishes
 * with RESULT_OK and the url as an extra or, for an entry with no url, reloads the list. clear
 * asks for confirmation, and ClearReadLaterConsumer brings the answer back to onClearConfirmed.
 */
package app.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.browser.handlers.BlankProxyActivity;
import app.activity.ActivityCaller;
import app.activity.ActivityResultContract;
import app.util.DateFormats;
import app.util.DialogHelper;
import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.valretro.common.proxy.ActivityLauncher;
import com.valretro.juicer.view.JListView;
import com.ralrelor.entity.ReadLater;
import java.util.List;
import java.util.function.Consumer;
import org.apache.commons.lang3.StringUtils;
import resources.LayoutRes;
import resources.ViewIds;

public final class ReadLaterActivity extends BlankProxyActivity {

    private JListView listView;

    private void loadReadLater() {
        listView.getAdapter().clear(false);

        List<ReadLater> fs = ReadLater.getReadLaterList();
        for (ReadLater f : fs) {
            JSONObject o = JSON.parseObject(JSON.toJSONString(f));

            // The "time" key is overwritten only on the serialized copy, using the pattern
            // month-day followed by 24-hour hours and minutes; the stored entry is left unchanged.
            o.put("time", DateFormats.format(f.createTime, "MM-dd HH:mm"));

            listView.addItem(o, LayoutRes.readLaterItemLayout, false);
        }

        listView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Reached through ClearReadLaterConsumer; only a true answer clears and reloads.
     */
    void onClearConfirmed(Boolean confirmed) {
        if (confirmed) {
            ReadLater.clearReadLater();
            loadReadLater();
        }
    }

    /**
     * The callback receives only urls from a successful result, so a cancelled or failed launch
     * never calls it.
     */
    public static void startActivity(ActivityCaller caller, Consumer<String> callback) {
        caller.launchForResult(new ActivityResultContract<String>() {
            @Override
            public void onActivityResult(boolean success, String url) {
                if (success) {
                    callback.accept(url);
                }
            }

            @Override
            public String parseResult(int resultCode, Intent result) {
                // Reads the same "url" extra that the row click puts into the result before the
                // screen finishes.
                return result.getStringExtra("url");
            }

            @Override
            public Intent createIntent(Context ctx) {
                return ActivityLauncher.createIntent(ctx, ReadLaterActivity.class);
            }
        });
    }

    public void clear(View view) {
        DialogHelper.showConfirm(getActivity(), "Clear all reading list?",
                new ClearReadLaterConsumer(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.readLaterLayout);

        listView = findViewById(ViewIds.list);
        listView.setEmptyView(getView(ViewIds.emptyView));

        listView.setOnListClickListener(new JListView.OnListClickListener() {
            @Override
            public void onItemClick(View itemView, JSONObject fields, int i) {
                // An entry is removed before the url check, so one with an empty url is deleted
                // while the screen stays open and reloads its list.
                ReadLater.deleteReadLater(fields.getLongValue("id"));

                String url = fields.getString("url");
                if (StringUtils.isNotEmpty(url)) {
                    Intent data = new Intent();
                    data.putExtra("url", url);
                    // The result is set before finish, so the url is attached when the caller's
                    // parseResult runs.
                    ReadLaterActivity.this.getActivity().setResult(Activity.RESULT_OK, data);

                    ReadLaterActivity.this.finish();
                } else {
                    // Reloading shows the list without the entry that was just deleted.
                    loadReadLater();
                }
            }
        });

        loadReadLater();
    }
}
