package com.ralrelor.core;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.os.ConfigurationCompat;

import com.alibaba.fastjson2.JSON;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.listener.BaseApplication;
import app.util.AndroidVersion;

/**
 * The browser's settings, kept in the application's SharedPreferences "setting". Each getter
 * gives its default until the user changes the value.
 */
public final class Setting {

    private Setting() {
    }

    /** A language the app offers: lan is its code ("en", "zh-CN"...), title its own name. */
    public static class Language {
        public final String lan;
        public final String title;

        public Language(String lan, String title) {
            this.lan = lan;
            this.title = title;
        }
    }

    /** The chosen user agent preset; title is its label ("Default", "iPhone", "Customize"...). */
    public static class UserAgent {
        public final String title;

        public UserAgent(String title) {
            this.title = title;
        }
    }

    private static final List<Language> LANGUAGES = Collections.unmodifiableList(Arrays.asList(
            new Language("en", "English"),
            new Language("zh-CN", "简体中文"),
            new Language("zh-TW", "繁體中文"),
            new Language("es", "Español"),
            new Language("pt", "Português"),
            new Language("fr", "Français"),
            new Language("de", "Deutsch"),
            new Language("it", "Italiano"),
            new Language("ru", "Русский"),
            new Language("tr", "Türkçe"),
            new Language("ar", "العربية"),
            new Language("hi", "हिन्दी"),
            new Language("in", "Bahasa Indonesia"),
            new Language("vi", "Tiếng Việt"),
            new Language("th", "ไทย"),
            new Language("ja", "日本語"),
            new Language("ko", "한국어")));

    private static SharedPreferences prefs() {
        return BaseApplication.getInstance(null).getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    private static boolean get(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    private static void put(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    private static String get(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    private static void put(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    // ---- account ----

    /** null when nobody is signed in. */
    public static UserInfo getUserInfo() {
        String json = get("userInfo", (String) null);
        return json == null ? null : JSON.parseObject(json, UserInfo.class);
    }

    /** null signs out. */
    public static void setUserInfo(UserInfo userInfo) {
        put("userInfo", userInfo == null ? null : JSON.toJSONString(userInfo));
    }

    // ---- page settings ----

    /** The preset label, "Default" at first; BrowserWebSettings turns it into the agent string. */
    public static UserAgent getUserAgent() {
        return new UserAgent(get("userAgent", "Default"));
    }

    public static void setUserAgent(String title) {
        put("userAgent", title);
    }

    /** The agent used with the "Customize" preset; "" leaves the WebView's own. */
    public static String getCustomUserAgent() {
        return get("customUserAgent", "");
    }

    public static void setCustomUserAgent(String userAgent) {
        put("customUserAgent", userAgent);
    }

    /** Text zoom in percent (the font size of Settings), 100 at first. */
    public static int getZoom() {
        return prefs().getInt("zoom", 100);
    }

    public static void setZoom(int percent) {
        prefs().edit().putInt("zoom", percent).apply();
    }

    /** Whether pages load their images (the menu's image switch); on at first. */
    public static boolean isShowImages() {
        return get("showImages", true);
    }

    public static void setShowImages(boolean show) {
        put("showImages", show);
    }

    /** Whether pages run JavaScript (the menu's option switch); on at first. */
    public static boolean isOptionEnabled() {
        return get("javaScript", true);
    }

    public static void setOptionEnabled(boolean enabled) {
        put("javaScript", enabled);
    }

    public static boolean isDesktopMode() {
        return get("desktopMode", false);
    }

    public static void setDesktopMode(boolean desktop) {
        put("desktopMode", desktop);
    }

    /** Follows the system's dark mode. */
    public static boolean isNightMode() {
        return AndroidVersion.isNightMode(BaseApplication.getInstance(null));
    }

    public static boolean isAdBlockEnabled() {
        return get("adBlock", true);
    }

    public static void setAdBlockEnabled(boolean enabled) {
        put("adBlock", enabled);
    }

    /** Whether pages may not open windows by script; on at first. */
    public static boolean isPopupBlock() {
        return get("popupBlock", true);
    }

    public static void setPopupBlock(boolean block) {
        put("popupBlock", block);
    }

    /** Whether visited pages are kept in the history (and pages keep their data); on at first. */
    public static boolean isSaveHistory() {
        return get("saveHistory", true);
    }

    public static void setSaveHistory(boolean save) {
        put("saveHistory", save);
    }

    // ---- layout ----

    public static boolean isFullscreen() {
        return get("fullscreen", false);
    }

    public static void setFullscreen(boolean fullscreen) {
        put("fullscreen", fullscreen);
    }

    /** "Phone" or "Tablet"; at first the one that fits the screen (600dp wide or more: Tablet). */
    public static String getLayoutMode(Context context) {
        String defaultMode = context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? "Tablet" : "Phone";
        return get("layoutMode", defaultMode);
    }

    /** The layout mode as a number: 0 Phone, 1 Tablet. */
    public static int getLayoutMode() {
        return "Tablet".equals(getLayoutMode(BaseApplication.getInstance(null))) ? 1 : 0;
    }

    public static void setLayoutMode(String mode) {
        put("layoutMode", mode);
    }

    /**
     * Tablet layout: one page per tab, links load in it (SingleTabContainer). Phone layout: links
     * stack new pages (MultiTabContainer).
     */
    public static boolean isSingleTabMode(Context context) {
        return "Tablet".equals(getLayoutMode(context));
    }

    /** The home page drops its extra entries when the screen is in landscape. */
    public static boolean isHideMore(Context context) {
        return AndroidVersion.isLandscape(context);
    }

    /** "Bottom" (at first) or "Top". */
    public static String getToolbarLayout() {
        return get("toolbarLayout", "Bottom");
    }

    public static void setToolbarLayout(String layout) {
        put("toolbarLayout", layout);
    }

    // ---- language ----

    public static List<Language> getLanguages() {
        return LANGUAGES;
    }

    /** Applied at the next start of the app. */
    public static void setLanguage(Language language) {
        put("language", language.lan);
    }

    /** The chosen language's tag, or null before a choice. */
    public static String getLanguage() {
        return get("language", (String) null);
    }

    /** The chosen language's title; before a choice, the system language's. */
    public static String getLanguageName(Context context) {
        String lan = get("language", (String) null);
        if (lan == null) {
            Locale locale = ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0);
            for (Language language : LANGUAGES) {
                if (language.lan.equals(locale.getLanguage()) || language.lan.equals(locale.toLanguageTag())) {
                    return language.title;
                }
            }
            return locale.getDisplayName(locale);
        }
        for (Language language : LANGUAGES) {
            if (language.lan.equals(lan)) {
                return language.title;
            }
        }
        return lan;
    }

    // ---- app ----

    public static boolean isRestartEnabled() {
        return get("restart", false);
    }

    public static void setRestartEnabled(boolean enabled) {
        put("restart", enabled);
    }

    public static boolean isHardwareAccel() {
        return get("hardwareAccel", true);
    }

    public static void setHardwareAccel(boolean enabled) {
        put("hardwareAccel", enabled);
    }

    public static boolean isShortcut() {
        return get("shortcut", false);
    }

    public static void setShortcut(boolean enabled) {
        put("shortcut", enabled);
    }

    public static boolean isAutoLogin() {
        return get("autoLogin", true);
    }

    public static void setAutoLogin(boolean enabled) {
        put("autoLogin", enabled);
    }

    public static boolean isNotify() {
        return get("notify", true);
    }

    public static void setNotify(boolean enabled) {
        put("notify", enabled);
    }

    /** Whether the app asks for the device's lock screen on start; off at first. */
    public static boolean isLockScreen() {
        return get("lockScreen", false);
    }

    public static void setLockScreen(boolean enabled) {
        put("lockScreen", enabled);
    }
}
