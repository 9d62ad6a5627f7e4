/*
 * Keeps saved logins in t_password through LockedDatabase and fills a web view's login form from
 * them. addPassword upserts on the host and username pair, so saving again changes that pair's
 * existing row. getList groups rows by host for display. autofill takes the host from the view's
 * current URL and uses that host's most recently updated row. delete and clear remove one row by
 * id, or all rows.
 */
package com.ralrelor.entity;

import android.net.Uri;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.valretro.common.webview.CommonWebView;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import app.util.LockedDatabase;

/**
 * A saved login for one host. autofill fills the page's login form with the newest one.
 */
@Table(name = "t_password")
public final class Password extends Model {
    @Column(name = "host")
    public String host;
    @Column(name = "username")
    public String username;
    @Column(name = "password")
    public String password;
    @Column(name = "updateTime")
    public long updateTime;

    /**
     * Saving the same user again on a host replaces its password.
     */
    public static void addPassword(String host, String username, String password) {
        // A login with an empty host is dropped, since autofill stops before its lookup whenever
        // the host is empty.
        if (StringUtils.isEmpty(host)) {
            return;
        }
        // A hit is updated in place and keeps its id; a miss becomes the new row built below.
        Password item = LockedDatabase.selectOne(new Select().from(Password.class)
                .where("host=? AND username=?", host, username));
        if (item == null) {
            item = new Password();
            item.host = host;
            item.username = username;
        }
        // updateTime is refreshed on every save, so the login saved last becomes the one autofill
        // picks for its host.
        item.password = password;
        item.updateTime = System.currentTimeMillis();
        LockedDatabase.saveWithLock(item);
    }

    public static List<Password> getList() {
        // Sorted by host, then newest first within a host, so all logins for one host sit
        // together.
        return LockedDatabase.selectList(new Select().from(Password.class).orderBy("host asc, updateTime desc"));
    }

    public static void delete(long id) {
        LockedDatabase.deleteWithLock(new Delete().from(Password.class).where("id=?", id));
    }

    public static void clear() {
        LockedDatabase.deleteWithLock(new Delete().from(Password.class));
    }

    public static void autofill(CommonWebView webView) {
        if (webView == null || StringUtils.isEmpty(webView.getUrl())) {
            return;
        }
        String host = Uri.parse(webView.getUrl()).getHost();
        if (StringUtils.isEmpty(host)) {
            return;
        }
        // One host may have several users; the newest updateTime wins, and id desc breaks ties
        // between rows with the same updateTime.
        Password item = LockedDatabase.selectOne(new Select().from(Password.class)
                .where("host=?", host).orderBy("updateTime desc, id desc"));
        if (item != null) {
            webView.autofill(item.username, item.password);
        }
    }
}
