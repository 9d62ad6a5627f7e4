/*
 * Stores bookmarks and folders in one t_bookmark table: a folder is a row with folder = 1, and a
 * bookmark points at its folder through parentId. The static methods read and change rows through
 * LockedDatabase, and the four mini-app switches are written as 0 or 1 by one shared update
 * helper. getSnapshot turns the table into a nested JSON array. fromSnapshot merges such an array
 * back without duplicating bookmarks. sync posts the local snapshot and merges the array the
 * backend answers with.
 */
package com.ralrelor.entity;

import android.app.Activity;
import android.content.Context;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.util.List;

import app.browser.handlers.ApiClient;
import app.request.RequestOptions;
import app.request.ResponseCallback;

import app.util.LockedDatabase;

/**
 * A bookmark or, with folder = 1, a bookmark folder. parentId is the folder a bookmark is in
 * (0 = root). A bookmark opened as a mini app (miniapp = 1) keeps its own WebView data and cache
 * directories; fullscreen, landscape and showFloatButton are its mini-app switches (1 = on).
 */
@Table(name = "t_bookmark")
public final class Bookmark extends Model {
    /** Bookmark sync on the backend: posts {"bookmarks": snapshot}, answers the merged snapshot. */
    public static final String SYNC_URL = "https://api.service.example/ralrelor/core/syncBookmark/v1";

    @Column(name = "title")
    public String title;
    @Column(name = "url")
    public String url;
    @Column(name = "folder")
    public int folder;
    @Column(name = "parentId")
    public long parentId;
    @Column(name = "miniapp")
    public int miniapp;
    @Column(name = "fullscreen")
    public int fullscreen;
    @Column(name = "landscape")
    public int landscape;
    @Column(name = "showFloatButton")
    public int showFloatButton;
    @Column(name = "createTime")
    public long createTime;

    /**
     * Folders in creation order, by id.
     */
    public static List<Bookmark> getFolderList() {
        return LockedDatabase.selectList(new Select().from(Bookmark.class).where("folder=?", 1).orderBy("id asc"));
    }

    /**
     * A folder row has no url and parentId 0; fromSnapshot uses the value saveWithLock returns as
     * the new folder's id.
     */
    public static long addFolder(String title) {
        Bookmark folder = new Bookmark();
        folder.title = title;
        folder.folder = 1;
        folder.createTime = System.currentTimeMillis();
        return LockedDatabase.saveWithLock(folder);
    }

    /**
     * folderId 0 puts the bookmark at the root; folder stays 0, so the row counts as a bookmark.
     */
    public static long addBookmark(String title, String url, long folderId) {
        Bookmark bookmark = new Bookmark();
        bookmark.title = title;
        bookmark.url = url;
        bookmark.parentId = folderId;
        bookmark.createTime = System.currentTimeMillis();
        return LockedDatabase.saveWithLock(bookmark);
    }

    /** The bookmarks in a folder (0 = root), folders excluded. */
    public static List<Bookmark> getBookmarkList(long folderId) {
        return LockedDatabase.selectList(new Select().from(Bookmark.class).where("folder=? and parentId=?", 0, folderId).orderBy("id asc"));
    }

    /**
     * Only parentId is rewritten; 0 moves the bookmark to the root.
     */
    public static void move(long id, long folderId) {
        LockedDatabase.updateSync(new Update(Bookmark.class).set("parentId=?", folderId).where("id=?", id));
    }

    /** Deletes a bookmark, or a folder with the bookmarks in it. */
    public static void delete(long id) {
        // One statement removes the row with this id and every row whose parentId is this id, so
        // deleting a folder takes its bookmarks with it.
        LockedDatabase.deleteWithLock(new Delete().from(Bookmark.class).where("id=? or parentId=?", id, id));
    }

    public static Bookmark getBookmark(long id) {
        return LockedDatabase.selectOne(new Select().from(Bookmark.class).where("id=?", id));
    }

    /**
     * The column name is concatenated into the SQL; the only callers pass the four fixed flag
     * names below. on is stored as 1, off as 0.
     */
    private static void updateFlag(long id, String column, boolean on) {
        LockedDatabase.updateSync(new Update(Bookmark.class).set(column + "=?", on ? 1 : 0).where("id=?", id));
    }

    public static void updateMiniApp(long id, boolean on) {
        updateFlag(id, "miniapp", on);
    }

    public static void updateFullscreen(long id, boolean on) {
        updateFlag(id, "fullscreen", on);
    }

    public static void updateLandscape(long id, boolean on) {
        updateFlag(id, "landscape", on);
    }

    public static void updateShowFloatButton(long id, boolean on) {
        updateFlag(id, "showFloatButton", on);
    }

    /** The mini app's WebView data directory (WebView data directory suffix "miniapp" + id). */
    public File getDataDir(Context context) {
        // For id 7 this is "app_webview_miniapp7" under the app's data directory.
        return new File(context.getApplicationInfo().dataDir, "app_webview_miniapp" + getId());
    }

    /** The mini app's WebView cache directory. */
    public File getCacheDir(Context context) {
        // For id 7 this is "WebView/miniapp7" under the app's cache directory.
        return new File(context.getCacheDir(), "WebView/miniapp" + getId());
    }

    /**
     * Leaves out id, parentId and folder, so local ids never leave the device; folder membership
     * comes from nesting in getSnapshot.
     */
    private static JSONObject toSnapshot(Bookmark b) {
        JSONObject o = new JSONObject();
        o.put("title", b.title);
        o.put("url", b.url);
        o.put("miniapp", b.miniapp);
        o.put("fullscreen", b.fullscreen);
        o.put("landscape", b.landscape);
        o.put("showFloatButton", b.showFloatButton);
        o.put("createTime", b.createTime);
        return o;
    }

    /**
     * All bookmarks as JSON: root bookmarks as objects, folders as {"title", "folder": 1,
     * "children": [bookmarks]}.
     */
    public static JSONArray getSnapshot() {
        // Read once; each folder then scans the whole list again for its children.
        List<Bookmark> all = LockedDatabase.selectList(new Select().from(Bookmark.class).orderBy("id asc"));
        JSONArray array = new JSONArray();
        for (Bookmark b : all) {
            if (b.folder == 1) {
                JSONObject f = new JSONObject();
                f.put("title", b.title);
                f.put("folder", 1);
                f.put("createTime", b.createTime);
                JSONArray children = new JSONArray();
                for (Bookmark c : all) {
                    if (c.folder != 1 && c.parentId == b.getId()) {
                        children.add(toSnapshot(c));
                    }
                }
                f.put("children", children);
                array.add(f);
            } else if (b.parentId == 0) {
                array.add(toSnapshot(b));
            }
        }
        return array;
    }

    /**
     * Adds what a snapshot holds: a folder joins the folder of the same title, and a bookmark
     * whose url is already in its folder is skipped, so importing twice adds nothing.
     */
    public static void fromSnapshot(JSONArray array) {
        for (int i = 0; i < array.size(); i++) {
            JSONObject o = array.getJSONObject(i);
            // getIntValue gives 0 when "folder" is missing, so such an entry is imported as a root
            // bookmark.
            if (o.getIntValue("folder") == 1) {
                // Folders are matched by title, since the snapshot carries no ids.
                Bookmark folder = LockedDatabase.selectOne(new Select().from(Bookmark.class)
                        .where("folder=? AND title=?", 1, o.getString("title")));
                long folderId = folder != null ? folder.getId() : addFolder(o.getString("title"));
                JSONArray children = o.getJSONArray("children");
                // A folder without "children" is still created.
                for (int j = 0; children != null && j < children.size(); j++) {
                    importBookmark(children.getJSONObject(j), folderId);
                }
            } else {
                importBookmark(o, 0);
            }
        }
    }

    private static void importBookmark(JSONObject o, long folderId) {
        String url = o.getString("url");
        // Entries with an empty url are skipped; the duplicate test is the url within the same
        // folder, so one url may still be in several folders.
        if (StringUtils.isEmpty(url) || LockedDatabase.selectOne(new Select().from(Bookmark.class)
                .where("folder=? AND parentId=? AND url=?", 0, folderId, url)) != null) {
            return;
        }
        Bookmark b = new Bookmark();
        // A missing or empty title falls back to the url.
        b.title = StringUtils.defaultIfEmpty(o.getString("title"), url);
        b.url = url;
        b.parentId = folderId;
        b.miniapp = o.getIntValue("miniapp");
        b.fullscreen = o.getIntValue("fullscreen");
        b.landscape = o.getIntValue("landscape");
        b.showFloatButton = o.getIntValue("showFloatButton");
        // Keeps the snapshot's creation time; the current time is used only when the key is
        // absent.
        b.createTime = o.containsKey("createTime") ? o.getLongValue("createTime") : System.currentTimeMillis();
        LockedDatabase.saveWithLock(b);
    }

    /**
     * Sends the local bookmarks to the signed-in account and adds the ones the account has.
     */
    public static void sync(Activity activity) {
        JSONObject params = new JSONObject();
        params.put("bookmarks", getSnapshot());
        RequestOptions options = new RequestOptions();
        // No progress dialog, and shouldShowError returning false keeps errors from being shown.
        options.showDialog = false;
        ApiClient.post(activity, SYNC_URL, params, options, new ResponseCallback() {
            @Override
            public boolean shouldShowError() {
                return false;
            }

            @Override
            public void onSuccess(JSONObject data, int code) {
                // The answer is merged, never substituted: local bookmarks missing from it remain,
                // and fromSnapshot skips bookmarks already present.
                if (data != null && data.getJSONArray("bookmarks") != null) {
                    fromSnapshot(data.getJSONArray("bookmarks"));
                }
            }
        });
    }
}
