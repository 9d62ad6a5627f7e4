/*
 * Lists one bookmark folder and reloads its rows each time the screen resumes, so changes made in
 * the settings screen or in a nested folder list show up on return. onCreate reads the folder id
 * and wires the list; refresh clears the adapter and refills it through addRows; the row menu,
 * move and delete each change the store and then call refresh. Row data moves between these
 * methods as JSONObjects with the keys id, title, url and folder, and folder == 1 is the only test
 * used to tell a folder from a bookmark.
 */
package screens;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson2.JSONObject;
import com.ralrelor.component.MainActivity;
import com.ralrelor.entity.Bookmark;
import com.ralrelor.miniapp.MiniAppActivity;
import com.valretro.common.proxy.ActivityLauncher;
import com.valretro.juicer.view.JListView;

import java.util.List;

import app.browser.handlers.BlankProxyActivity;
import app.screens.BookmarkSettingsActivity;
import app.util.DialogHelper;
import resources.LayoutRes;
import resources.ViewIds;

/**
 * The bookmarks of one folder (0 = the root, which also lists the folders). A bookmark opens in the
 * browser; a folder opens its bookmarks; a row's menu opens a bookmark in a new tab or as a mini app,
 * shows its settings, moves it to another folder or deletes it.
 */
public class BookmarkListActivity extends BlankProxyActivity {

    /**
     * The order has to match the cases in showMenu: index 0 is the new tab, 3 is move, and
     * anything from 4 on falls to delete.
     */
    private static final String[] BOOKMARK_MENU = {"New tab", "Open as mini app", "Settings", "Move", "Delete"};

    /**
     * Filled by refresh; its rows are the JSONObjects that addRows builds.
     */
    private JListView listView;
    /**
     * 0 stands for the root; set once in onCreate from the intent extra and read by refresh on
     * every resume.
     */
    private long folderId;

    /**
     * Goes through ActivityLauncher, and a folder row calls it again for its own id, so each
     * opened folder stacks a new instance of this screen.
     */
    public static void open(Context context, long folderId) {
        context.startActivity(ActivityLauncher.createIntent(context, BookmarkListActivity.class).putExtra("folderId", folderId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activityBookmarks);
        // An intent without the extra lands on 0, the root.
        folderId = getIntent().getLongExtra("folderId", 0L);
        // The root has no Bookmark record, so it is not looked up; its path then reads "/" and a
        // folder titled News reads "/News".
        Bookmark folder = folderId == 0 ? null : Bookmark.getBookmark(folderId);
        ((TextView) findViewById(ViewIds.bookmarkPath)).setText(folder == null ? "/" : "/" + folder.title);
        listView = findViewById(ViewIds.bookmarkList);
        listView.setOnListClickListener(new JListView.OnListClickListener() {
            @Override
            public void onItemClick(View view, JSONObject data, int position) {
                // A folder opens another list on top of this one, which stays open; a bookmark
                // loads in the browser and this screen closes.
                if (data.getIntValue("folder") == 1) {
                    open(getContext(), data.getLongValue("id"));
                } else {
                    // The third argument is false here, whereas the menu's New tab item passes
                    // true for the same URL.
                    MainActivity.openUrl(getActivity(), data.getString("url"), false, false);
                    finish();
                }
            }

            @Override
            public void onChildClick(View view, JSONObject data, int position) {
                // The row's child view opens the menu instead of loading the row.
                showMenu(data);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here and not in onCreate also covers the first display, because onResume
        // follows onCreate.
        refresh();
    }

    private void refresh() {
        // The rows are cleared before refilling, so repeated resumes never pile up duplicate rows.
        listView.getAdapter().clear(false);
        // Only the root shows folders, and they come before its own bookmarks; a subfolder lists
        // just its bookmarks.
        if (folderId == 0) addRows(Bookmark.getFolderList());
        addRows(Bookmark.getBookmarkList(folderId));
        // One notify after every row has been added.
        listView.getAdapter().notifyDataSetChanged();
    }

    private void addRows(List<Bookmark> bookmarks) {
        for (Bookmark b : bookmarks) {
            JSONObject row = new JSONObject();
            row.put("id", b.getId());
            row.put("title", b.title);
            // A folder stores the literal "folder" in place of a URL; its id alone is what a click
            // uses.
            row.put("url", b.folder == 1 ? "folder" : b.url);
            row.put("folder", b.folder);
            listView.addItem(row, LayoutRes.itemBookmark, false);
        }
    }

    private void showMenu(JSONObject data) {
        long id = data.getLongValue("id");
        // A folder's row offers nothing but deletion, behind a confirmation, so folders can never
        // be moved or opened as mini apps from here.
        if (data.getIntValue("folder") == 1) {
            DialogHelper.showConfirm(getActivity(), "delete the folder and its bookmarks?", ok -> {
                if (ok) delete(id);
            });
            return;
        }
        // The dialog is titled with the bookmark's name, and item is the tapped index into
        // BOOKMARK_MENU.
        DialogHelper.showChoiceList(getActivity(), data.getString("title"), BOOKMARK_MENU, item -> {
            switch (item) {
                case 0:
                    // The same openUrl as a plain click but with true as the third argument, after
                    // which the screen closes as well.
                    MainActivity.openUrl(getActivity(), data.getString("url"), true, false);
                    finish();
                    break;
                case 1:
                    // These three entries leave this screen open, so returning to it runs onResume
                    // and refresh.
                    MiniAppActivity.start(getContext(), id);
                    break;
                case 2:
                    BookmarkSettingsActivity.open(getContext(), id);
                    break;
                case 3:
                    move(id);
                    break;
                default:
                    delete(id);
            }
        });
    }

    private void move(long id) {
        // The folder list is captured once, so each index the dialog hands back maps onto this
        // same list.
        List<Bookmark> folders = Bookmark.getFolderList();
        // One extra slot at the front for the root: with folders [Work, Fun], names becomes ["/",
        // "Work", "Fun"].
        String[] names = new String[folders.size() + 1];
        names[0] = "/";
        for (int i = 0; i < folders.size(); i++) names[i + 1] = folders.get(i).title;
        DialogHelper.showChoiceList(getActivity(), "move to", names, item -> {
            // Index 0 moves to the root (id 0), and any other index i moves to folders[i - 1];
            // picking 2 in the example chooses Fun's id.
            Bookmark.move(id, item == 0 ? 0 : folders.get(item - 1).getId());
            refresh();
        });
    }

    private void delete(long id) {
        // The row disappears from the list at once because refresh follows.
        Bookmark.delete(id);
        refresh();
    }
}
