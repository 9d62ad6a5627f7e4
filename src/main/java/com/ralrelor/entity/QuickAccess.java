/*
 * Stores the home tab's tiles in t_quick_access through LockedDatabase. addQuickAccess inserts a
 * tile only when no row has the same url; otherwise it calls rename on the matching row. rename
 * and updateUrl each change one column of a row chosen by id.
 */
package com.ralrelor.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;

import java.util.List;

import app.util.LockedDatabase;

/**
 * A tile on the home tab, in the order added. Adding a URL that is already there renames it.
 */
@Table(name = "t_quick_access")
public final class QuickAccess extends Model {
    @Column(name = "title")
    public String title;
    @Column(name = "url")
    public String url;
    @Column(name = "createTime")
    public long createTime;

    public static void addQuickAccess(String title, String url) {
        // Only an exact url match counts; the matching tile keeps its id and createTime and only
        // takes the new title.
        QuickAccess existing = LockedDatabase.selectOne(new Select().from(QuickAccess.class).where("url=?", url));
        if (existing != null) {
            rename(existing.getId(), title);
            return;
        }
        QuickAccess item = new QuickAccess();
        item.title = title;
        item.url = url;
        item.createTime = System.currentTimeMillis();
        LockedDatabase.saveWithLock(item);
    }

    public static List<QuickAccess> getQuickAccessList() {
        // Ordered by id, not createTime, so a rename or a url change never moves a tile.
        return LockedDatabase.selectList(new Select().from(QuickAccess.class).orderBy("id asc"));
    }

    public static void rename(long id, String title) {
        // There is no existence check: an unknown id matches no row and changes nothing.
        LockedDatabase.updateSync(new Update(QuickAccess.class).set("title=?", title).where("id=?", id));
    }

    public static void updateUrl(long id, String url) {
        LockedDatabase.updateSync(new Update(QuickAccess.class).set("url=?", url).where("id=?", id));
    }

    public static void deleteQuickAccess(long id) {
        LockedDatabase.deleteWithLock(new Delete().from(QuickAccess.class).where("id=?", id));
    }

    public static void clear() {
        LockedDatabase.deleteWithLock(new Delete().from(QuickAccess.class));
    }
}
