/*
 * Keeps per-host switches in t_site_setting, looked up by an exact site string. getSiteSetting
 * returns the stored row, or a blank unsaved one. Each setter changes one switch on that object
 * and saves it, so the row is inserted on first use and updated afterwards, and the other switch
 * keeps its stored value. canBlockOpenApp and canBlockOpenTab only read a switch and never create
 * a row.
 */
package com.ralrelor.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

import app.util.LockedDatabase;

/**
 * Per-host switches: block the host's pages from opening external apps, or new tabs (1 = on).
 */
@Table(name = "t_site_setting")
public final class SiteSetting extends Model {
    @Column(name = "site")
    public String site;
    @Column(name = "blockOpenApp")
    public int blockOpenApp;
    @Column(name = "blockOpenTab")
    public int blockOpenTab;

    public static List<SiteSetting> getList() {
        return LockedDatabase.selectList(new Select().from(SiteSetting.class).orderBy("id desc"));
    }

    private static SiteSetting find(String site) {
        // An exact string match, so a setting stored for one host does not apply to its
        // sub-domains.
        return LockedDatabase.selectOne(new Select().from(SiteSetting.class).where("site=?", site));
    }

    /**
     * The stored setting, or an unsaved one with both switches off.
     */
    public static SiteSetting getSiteSetting(String site) {
        SiteSetting setting = find(site);
        if (setting == null) {
            setting = new SiteSetting();
            // The int switches start at 0, so this blank setting has both blocks off and exists
            // only in memory until a setter saves it.
            setting.site = site;
        }
        return setting;
    }

    public static void setBlockOpenApp(String site, boolean block) {
        SiteSetting setting = getSiteSetting(site);
        setting.blockOpenApp = block ? 1 : 0;
        // The first save of a blank setting inserts a row, and later saves update the found row,
        // so repeated toggles keep one row per site.
        LockedDatabase.saveWithLock(setting);
    }

    public static void setBlockOpenTab(String site, boolean block) {
        SiteSetting setting = getSiteSetting(site);
        setting.blockOpenTab = block ? 1 : 0;
        LockedDatabase.saveWithLock(setting);
    }

    public static void delete(String site) {
        LockedDatabase.deleteWithLock(new Delete().from(SiteSetting.class).where("site=?", site));
    }

    public static boolean canBlockOpenApp(String host) {
        if (StringUtils.isEmpty(host)) {
            // A null or empty host never blocks and skips the query.
            return false;
        }
        SiteSetting setting = find(host);
        // A missing row counts as off; only a stored 1 turns blocking on, and the same rule holds
        // for blockOpenTab below.
        return setting != null && setting.blockOpenApp == 1;
    }

    public static boolean canBlockOpenTab(String host) {
        if (StringUtils.isEmpty(host)) {
            return false;
        }
        SiteSetting setting = find(host);
        return setting != null && setting.blockOpenTab == 1;
    }
}
