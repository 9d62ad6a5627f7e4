/*
 * Shows the .mht files saved in the offline folder under the app's files directory. Tapping a row
 * returns its path to the caller; a row can also be deleted after confirmation. startActivity
 * launches the screen through an ActivityResultContract. Picking a row sets RESULT_OK with a
 * "filePath" extra and finishes, and the contract passes that path to the callback only on
 * success.
 */
package app.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson2.JSONObject;
import com.valretro.common.proxy.ActivityLauncher;
import com.valretro.juicer.view.JListView;

import java.io.File;
import java.util.function.Consumer;

import app.browser.handlers.BlankProxyActivity;
import app.activity.ActivityCaller;
import app.activity.ActivityResultContract;
import app.util.DateFormats;
import app.util.DialogHelper;
import app.util.UrlFileUtils;
import resources.LayoutRes;
import resources.ViewIds;

public final class OfflinePageListActivity extends BlankProxyActivity {
    private JListView listView;

    private void loadPages() {
        // When the offline directory does not exist, the method returns before clearing, so the
        // list is left as it is.
        File dir = new File(getActivity().getFilesDir().getAbsolutePath() + "/offline/");
        if (!dir.exists()) {
            return;
        }
        listView.getAdapter().clear(false);
        // listFiles can return null, so the loop is guarded. Only regular files ending in .mht
        // become rows, each carrying path, name, formatted size and modified time.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(".mht")) {
                    JSONObject item = new JSONObject();
                    item.put("filePath", file.getAbsolutePath());
                    item.put("fileName", file.getName());
                    item.put("size", UrlFileUtils.formatFileSize(file.length()));
                    item.put("createTime", DateFormats.format(file.lastModified(), "yyyy-MM-dd HH:mm:ss"));
                    listView.addItem(item, LayoutRes.PAGE_ITEM, false);
                }
            }
        }
        listView.getAdapter().notifyDataSetChanged();
    }

    public static void startActivity(ActivityCaller caller, Consumer<String> callback) {
        caller.launchForResult(new ActivityResultContract<String>() {
            @Override
            public Intent createIntent(Context context) {
                return ActivityLauncher.createIntent(context, OfflinePageListActivity.class);
            }

            @Override
            public String parseResult(int resultCode, Intent data) {
                // Reads the same "filePath" extra that onItemClick puts into the result intent.
                return data.getStringExtra("filePath");
            }

            @Override
            public void onActivityResult(boolean isSuccess, String filePath) {
                if (isSuccess) {
                    callback.accept(filePath);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.OFFLINE_PAGE_LIST);
        listView = findViewById(ViewIds.LIST);
        listView.setEmptyView(getView(ViewIds.EMPTY));
        listView.setOnListClickListener(new ItemListener(this));

        loadPages();
    }

    static class ItemListener extends JListView.OnListClickListener {
        final OfflinePageListActivity owner;

        ItemListener(OfflinePageListActivity owner) {
            this.owner = owner;
        }

        /**
         * Acts only on a true answer: it deletes the file at its stored absolute path, then
         * rescans the directory.
         */
        private void deletePage(JSONObject item, Boolean isConfirmed) {
            if (isConfirmed) {
                new File(item.getString("filePath")).delete();
                this.owner.loadPages();
            }
        }

        @Override
        public void onItemClick(View view, JSONObject item, int position) {
            Intent intent = new Intent();
            intent.putExtra("filePath", "file://" + item.getString("filePath"));
            owner.getActivity().setResult(Activity.RESULT_OK, intent);
            owner.finish();
        }

        @Override
        public void onChildClick(View view, JSONObject item, int position) {
            // A click on any child view asks for confirmation, and the answer goes to deletePage.
            DialogHelper.showConfirm(owner.getActivity(), "Delete this page?", confirmed -> deletePage(item, confirmed));
        }
    }
}
