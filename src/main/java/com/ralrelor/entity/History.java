package com.ralrelor.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.ralrelor.core.Setting;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

import app.util.LockedDatabase;

/**
 * A visited page (kept while Setting.isSaveHistory). Newest first; a reload of the newest page
 * only refreshes its time and title.
 */
@Table(name = "t_history")
public final class History extends Model {
    @Column(name = "title")
    public String title;
    @Column(name = "url")
    public String url;
    @Column(name = "time")
    public long time;

    public static void addHistory(String title, String url) {
        // nothing is kept while the "save history" setting is off
        if (StringUtils.isEmpty(url) || !Setting.isSaveHistory()) {
            return;
        }
        long now = System.currentTimeMillis();
        History last = LockedDatabase.selectOne(new Select().from(History.class).orderBy("time desc, id desc"));
        if (last != null && url.equals(last.url)) {
            LockedDatabase.updateSync(new Update(History.class)
                    .set("title=?,time=?", StringUtils.defaultString(title, url), now)
                    .where("id=?", last.getId()));
            return;
        }
        History history = new History();
        history.title = StringUtils.isEmpty(title) ? url : title;
        history.url = url;
        history.time = now;
        LockedDatabase.saveWithLock(history);
    }

    /**
     * At most limit entries, newest first; a non-empty keyword keeps the entries whose title or
     * url contains it.
     */
    public static List<History> getHistory(int limit, String keyword) {
        From from = new Select().from(History.class);
        if (StringUtils.isNotEmpty(keyword)) {
            String like = "%" + keyword + "%";
            from.where("title LIKE ? OR url LIKE ?", like, like);
        }
        return LockedDatabase.selectList(from.orderBy("time desc, id desc").limit(limit));
    }

    public static void delete(long id) {
        LockedDatabase.deleteWithLock(new Delete().from(History.class).where("id=?", id));
    }

    public static void clear() {
        LockedDatabase.deleteWithLock(new Delete().from(History.class));
    }
}
