/*
 * Lets the user save a page as a bookmark. The screen opens with title and url fields filled from
 * the intent extras. It lists a root folder followed by every stored folder, and tapping a folder
 * row does the saving: it reads the current text of both fields, stores the bookmark under that
 * row's id and closes the screen. addFolder asks for a name, stores the new folder and rebuilds
 * the list.
 */
package app.screens;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.browser.handlers.BlankProxyActivity;
import app.util.DialogHelper;
import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.valretro.common.proxy.ActivityLauncher;
import com.valretro.juicer.view.JListView;
import com.ralrelor.entity.Bookmark;
import java.util.List;
import org.apache.commons.lang3.StringUtils;
import resources.LayoutRes;
import resources.ViewIds;

public final class BookmarkEditActivity extends BlankProxyActivity {

    private EditText titleField;

    private EditText urlField;

    private JListView folderList;

    private void loadFolders() {
        // The list is rebuilt from scratch on every call, so calling this again after adding a
        // folder leaves no duplicate rows; notifyDataSetChanged at the end redraws it once.
        folderList.getAdapter().clear(false);

        // 根目录
        JSONObject rootItem = new JSONObject();
        // The root row is built by hand with id 0, so tapping "/" files the bookmark with folder
        // id 0.
        rootItem.put("id", 0);
        rootItem.put("title", "/");
        folderList.addItem(rootItem, LayoutRes.bookmarkFolderItemLayout, false);

        List<Bookmark> fs = Bookmark.getFolderList();
        for (Bookmark f : fs) {
            // A JSON round trip turns each folder into a JSONObject keyed by its serialized
            // fields, which is where the click handler's "id" and "title" come from.
            JSONObject o = JSON.parseObject(JSON.toJSONString(f));
            folderList.addItem(o, LayoutRes.bookmarkFolderItemLayout, false);
        }

        folderList.getAdapter().notifyDataSetChanged();
    }

    /**
     * The values passed here travel as the "title" and "url" extras that onCreate copies into the
     * fields.
     */
    public static void start(Context context, String title, String url) {
        Intent intent = ActivityLauncher.createIntent(context, BookmarkEditActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    public void addFolder(View btn) {
        DialogHelper.showInputDialog(getActivity(), "input folder name", "", new DialogHelper.InputCallback() {
            @Override
            public void onResult(boolean confirmed, String value) {
                if (confirmed) {
                    // The name is stored exactly as typed, then the list is reloaded to show it.
                    Bookmark.addFolder(value);
                    loadFolders();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.bookmarkEditLayout);

        titleField = getView(ViewIds.titleInput, EditText.class);
        urlField = getView(ViewIds.urlInput, EditText.class);
        folderList = getView(ViewIds.list, JListView.class);

        titleField.setText(getIntent().getStringExtra("title"));
        urlField.setText(getIntent().getStringExtra("url"));

        folderList.setOnListClickListener(new JListView.OnListClickListener() {
            @Override
            public void onItemClick(View v, JSONObject fields, int i) {
                final String title = titleField.getText().toString();
                final String url = urlField.getText().toString();

                // If either field is empty, the tap is ignored and the screen stays open so the
                // user can fill it in.
                if (StringUtils.isEmpty(title) || StringUtils.isEmpty(url))
                    return;

                final long folderId = fields.getLongValue("id");

                Bookmark.addBookmark(title, url, folderId);

                Toast.makeText(BookmarkEditActivity.this.getContext(), "add to " + fields.getString("title"), Toast.LENGTH_SHORT).show();

                BookmarkEditActivity.this.finish();
            }
        });

        // Runs last, after the fields are filled and the click listener is set.
        loadFolders();
    }
}
