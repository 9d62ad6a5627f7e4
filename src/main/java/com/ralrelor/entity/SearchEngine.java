/*
 * Stores the selectable search engines in t_search_engine and seeds the built-in set lazily.
 * getList, get, getCurrent and add each call addBuiltInIfEmpty first, so those paths never see an
 * empty table; update and delete skip that call. setCurrent clears the current flag on every other
 * row and sets it on the chosen one. delete leaves built-in and current rows alone. getIconRes
 * maps a stored icon key to a drawable.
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
import resources.DrawableRes;

/**
 * A search engine; url is the search address the typed keyword is appended to. The built-in
 * engines are added on first use (Google current) and cannot be deleted; isCurrent and canDelete
 * are 1 or 0.
 */
@Table(name = "t_search_engine")
public final class SearchEngine extends Model {
    @Column(name = "title")
    public String title;
    @Column(name = "url")
    public String url;
    @Column(name = "icon")
    public String icon;
    @Column(name = "isCurrent")
    public int isCurrent;
    @Column(name = "canDelete")
    public int canDelete;

    /**
     * Each row holds a title, the URL prefix a keyword is appended to, and an icon key that
     * getIconRes recognises; the first row is made current when seeding.
     */
    private static final String[][] BUILT_IN = {
            {"Google", "https://www.google.com/search?q=", "google"},
            {"Bing", "https://www.bing.com/search?q=", "bing"},
            {"DuckDuckGo", "https://duckduckgo.com/?q=", "duckduckgo"},
            {"Yahoo", "https://search.yahoo.com/search?p=", "yahoo"},
            {"Yandex", "https://yandex.com/search/?text=", "yandex"},
    };

    private static void addBuiltInIfEmpty() {
        // Any existing row, built-in or user-added, stops seeding, so seeding is a one-time step
        // on an empty table.
        if (LockedDatabase.selectOne(new Select().from(SearchEngine.class)) != null) {
            return;
        }
        for (int i = 0; i < BUILT_IN.length; i++) {
            SearchEngine engine = new SearchEngine();
            engine.title = BUILT_IN[i][0];
            engine.url = BUILT_IN[i][1];
            engine.icon = BUILT_IN[i][2];
            // Exactly one seeded engine is current (index 0 gets 1, the rest 0), and canDelete 0
            // makes every seeded engine undeletable.
            engine.isCurrent = i == 0 ? 1 : 0;
            engine.canDelete = 0;
            LockedDatabase.saveWithLock(engine);
        }
    }

    public static List<SearchEngine> getList() {
        addBuiltInIfEmpty();
        return LockedDatabase.selectList(new Select().from(SearchEngine.class).orderBy("id asc"));
    }

    public static SearchEngine get(long id) {
        addBuiltInIfEmpty();
        return LockedDatabase.selectOne(new Select().from(SearchEngine.class).where("id=?", id));
    }

    /**
     * The engine marked current, or the first one when none is.
     */
    public static SearchEngine getCurrent() {
        addBuiltInIfEmpty();
        // With several rows flagged current, id asc lets the lowest id win.
        SearchEngine current = LockedDatabase.selectOne(new Select().from(SearchEngine.class)
                .where("isCurrent=?", 1).orderBy("id asc"));
        if (current == null) {
            // When no row is flagged current, the lowest id is used; right after seeding that is
            // the first BUILT_IN entry.
            current = LockedDatabase.selectOne(new Select().from(SearchEngine.class).orderBy("id asc"));
        }
        return current;
    }

    public static void setCurrent(long id) {
        // An unknown id returns before either update, so a bad id cannot clear the flag from every
        // row.
        if (get(id) == null) {
            return;
        }
        // The flag is cleared first and then set; between the two updates no row is flagged
        // current.
        LockedDatabase.updateSync(new Update(SearchEngine.class).set("isCurrent=?", 0).where("id<>?", id));
        LockedDatabase.updateSync(new Update(SearchEngine.class).set("isCurrent=?", 1).where("id=?", id));
    }

    public static long add(String title, String url, boolean canDelete) {
        // Seeding before the insert matters: if a user engine were the first row, it would make
        // the table non-empty and the built-ins would never be added.
        addBuiltInIfEmpty();
        SearchEngine engine = new SearchEngine();
        engine.title = title;
        engine.url = url;
        engine.isCurrent = 0;
        // New engines are never current, and their icon stays null, so getIconRes returns the
        // default drawable for them.
        engine.canDelete = canDelete ? 1 : 0;
        return LockedDatabase.saveWithLock(engine);
    }

    public static void update(long id, String title, String url) {
        // Any row can be edited here, built-in ones included; only title and url change, while the
        // icon and flags stay as they are.
        LockedDatabase.updateSync(new Update(SearchEngine.class).set("title=?,url=?", title, url).where("id=?", id));
    }

    /**
     * Built-in engines and the current one stay.
     */
    public static void delete(long id) {
        // The guard sits in the WHERE clause: for a built-in row (canDelete 0) or the current row,
        // nothing matches and nothing is deleted, with no error.
        LockedDatabase.deleteWithLock(new Delete().from(SearchEngine.class)
                .where("id=? AND canDelete=1 AND isCurrent=0", id));
    }

    public int getIconRes() {
        // A null icon, as on every engine made by add, maps to the same default drawable as an
        // unknown key.
        if (icon == null) {
            return DrawableRes.searchEngineDefault;
        }
        switch (icon) {
            case "google":
                return DrawableRes.searchEngineGoogle;
            case "bing":
                return DrawableRes.searchEngineBing;
            case "duckduckgo":
                return DrawableRes.searchEngineDuckDuckGo;
            case "yahoo":
                return DrawableRes.searchEngineYahoo;
            case "yandex":
                return DrawableRes.searchEngineYandex;
            default:
                return DrawableRes.searchEngineDefault;
        }
    }
}
