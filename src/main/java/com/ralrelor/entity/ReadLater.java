/*
 * Keeps the read-later list in t_read_later through LockedDatabase. addReadLater removes earlier
 * rows with the same url before inserting, so the list holds one row per url.
 */
package com.ralrelor.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

import app.util.LockedDatabase;

/**
 * A page kept to read later. Adding a URL that is already in the list moves it to the top.
 */
@Table(name = "t_read_later")
public final class ReadLater extends Model {
    @Column(name = "title")
    public String title;
    @Column(name = "url")
    public String url;
    @Column(name = "createTime")
    public long createTime;

    public static void addReadLater(String title, String url) {
        // Deleting the old row and inserting a new one gives the page a fresh createTime, which
        // puts it first in getReadLaterList; the old title is replaced as well.
        LockedDatabase.deleteWithLock(new Delete().from(ReadLater.class).where("url=?", url));
        ReadLater item = new ReadLater();
        item.title = title;
        item.url = url;
        item.createTime = System.currentTimeMillis();
        LockedDatabase.saveWithLock(item);
    }

    /**
     * Newest first.
     */
    public static List<ReadLater> getReadLaterList() {
        // id desc breaks ties between rows that share a createTime.
        return LockedDatabase.selectList(new Select().from(ReadLater.class).orderBy("createTime desc, id desc"));
    }

    public static void deleteReadLater(long id) {
        LockedDatabase.deleteWithLock(new Delete().from(ReadLater.class).where("id=?", id));
    }

    public static void clearReadLater() {
        LockedDatabase.deleteWithLock(new Delete().from(ReadLater.class));
    }
}
