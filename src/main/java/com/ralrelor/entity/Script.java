package com.ralrelor.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.nio.charset.StandardCharsets;
import java.util.List;

import app.util.LockedDatabase;

/**
 * A user script run on the pages whose URL matches site (a prefix, or a pattern with "*").
 * The script text is stored as UTF-8 bytes; enable is 1 or 0.
 */
@Table(name = "t_script")
public final class Script extends Model {
    @Column(name = "title")
    public String title;
    @Column(name = "site")
    public String site;
    @Column(name = "script")
    public byte[] script;
    @Column(name = "enable")
    public int enable;

    public static List<Script> getList() {
        return LockedDatabase.selectList(new Select().from(Script.class).orderBy("id asc"));
    }

    public static Script getScript(long id) {
        return LockedDatabase.selectOne(new Select().from(Script.class).where("id=?", id));
    }

    /**
     * Inserts a new script or updates a loaded one.
     */
    public static long save(Script script) {
        return LockedDatabase.saveWithLock(script);
    }

    public static void delete(long id) {
        LockedDatabase.deleteWithLock(new Delete().from(Script.class).where("id=?", id));
    }

    public String getScriptString() {
        return script == null ? "" : new String(script, StandardCharsets.UTF_8);
    }
}
