/*
 * Shows browsing history grouped under day headers and returns a chosen URL to whoever launched
 * the screen. loadHistory fetches up to 500 entries matching the search box in a background task,
 * then rebuilds the whole list on success. Searching, clearing and the row actions in
 * HistoryItemListener all finish by calling it again. startActivity wraps the launch in a result
 * contract that passes the URL on only when the result succeeded.
 */
package app.screens;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.valretro.common.proxy.ActivityLauncher;
import com.valretro.juicer.view.JListView;
import com.ralrelor.entity.History;

import java.util.List;
import java.util.function.Consumer;

import app.browser.handlers.BlankProxyActivity;
import app.util.AsyncDialogTask;
import app.util.DateFormats;
import app.util.DialogHelper;
import app.util.KeyboardUtils.KeyboardCallback;
import app.util.KeyboardUtils;
import app.util.AsyncDialogTask.TaskCallback;
import app.util.AsyncDialogTask.TaskOptions;
import app.util.AsyncDialogTask.TaskRunner;
import resources.LayoutRes;
import resources.ResourceIdsD;
import app.activity.ActivityCaller;
import app.activity.ActivityResultContract;

public final class HistoryActivity extends BlankProxyActivity {

    private JListView historyList;
    private EditText searchInput;

    public static void confirmClearHistory(HistoryActivity activity, Boolean confirmed) {
        activity.clearHistory(confirmed);
    }

    /**
     * Package-level accessors let HistoryItemListener fill the search box and trigger a reload.
     */
    static EditText getSearchInput(HistoryActivity activity) {
        return activity.searchInput;
    }

    static void refreshHistory(HistoryActivity activity) {
        activity.loadHistory();
    }

    private void loadHistory() {
        TaskOptions asyncOptions = new TaskOptions();
        asyncOptions.cancellable = true;

        AsyncDialogTask.execute(getActivity(), asyncOptions, new TaskCallback() {
            @Override
            public Object doInBackground(TaskRunner runner) {
                // At most 500 entries are requested, filtered by the trimmed search text; an empty
                // box passes "".
                return History.getHistory(500, searchInput.getText().toString().trim());
            }

            @Override
            public void onSuccess(Object result) {
                // Clearing and every add pass false, and the adapter is notified once at the end,
                // after the whole list has been rebuilt.
                historyList.getAdapter().clear(false);

                // A header is inserted whenever an item's day differs from the previous item's
                // day, so grouping depends on the order History returns. Days arriving as A, A, B
                // give two headers, while A, B, A give three.
                String currentDate = null;

                for (History item : (List<History>) result) {
                    String itemDate = DateFormats.format(item.time, "yyyy-MM-dd");

                    if (!itemDate.equals(currentDate)) {
                        // 新日期组，添加日期标题
                        JSONObject dateHeader = new JSONObject();
                        dateHeader.put("title", itemDate);
                        historyList.addItem(dateHeader, LayoutRes.Q, false);
                        currentDate = itemDate;
                    }

                    // Round-trips the entity through a JSON string to get a JSONObject of its
                    // fields. The time field is then replaced with an "HH:mm" string, while its
                    // header carries the "yyyy-MM-dd" day.
                    JSONObject historyItem = JSON.parseObject(
                            JSON.toJSONString(item)
                    );

                    // 格式化时间显示
                    historyItem.put("time", DateFormats.format(item.time, "HH:mm"));
                    historyList.addItem(historyItem, LayoutRes.P, false);
                }

                historyList.getAdapter().notifyDataSetChanged();
            }
        });
    }

    /**
     * Acts only on a true answer from the confirm dialog, then reloads so the emptied list is
     * shown.
     */
    private void clearHistory(Boolean confirmed) {
        if (confirmed) {
            History.clear();
            loadHistory();
        }
    }

    /**
     * The result contract reads the "url" extra that HistoryItemListener.onItemClick puts into the
     * result Intent; on an unsuccessful result the consumer is not called.
     */
    public static void startActivity(ActivityCaller caller, Consumer<String> consumer) {
        caller.launchForResult(new ActivityResultContract<String>() {

            @Override
            public void onActivityResult(boolean result, String url) {
                if (result) {
                    consumer.accept(url);
                }
            }

            @Override
            public String parseResult(int resultCode, Intent intent) {
                return intent.getStringExtra("url");
            }

            @Override
            public Intent createIntent(Context context) {
                return ActivityLauncher.createIntent(context, HistoryActivity.class);
            }
        });
    }

    public void clear(View view) {
        // The answer travels through ClearConfirmConsumer and confirmClearHistory to clearHistory.
        DialogHelper.showConfirm(getActivity(), "Sure to delete all history?", new ClearConfirmConsumer(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.O);
        searchInput = (EditText) findViewById(ResourceIdsD.resN0);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The reload waits for the keyboard-hidden callback instead of running right
                    // after the action.
                    KeyboardUtils.hideKeyboard(getActivity(), new KeyboardCallback() {
                        @Override
                        public void onComplete() {
                            refreshHistory(HistoryActivity.this);
                        }
                    });
                    return true;
                }
                return false;
            }
        });

        historyList = (JListView) findViewById(ResourceIdsD.resS0);
        // The click listener is attached before the first load fills the list.
        historyList.setOnListClickListener(new HistoryItemListener(this));
        loadHistory();
    }

}
