package com.ralrelor.browser;

import android.util.Log;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/** Records which pages are open and when each is opened and shown again, in the log. */
public final class PageTracker {

    private static final Set<BrowserPage> pages = Collections.newSetFromMap(new WeakHashMap<>());

    public static void track(BrowserPage page, boolean background) {
        Log.d("PageTracker", "open " + page.getUrl() + (background ? " in background" : ""));
    }

    public static void register(BrowserPage page) {
        pages.add(page);
    }

    public static void update(BrowserPage page) {
        Log.d("PageTracker", "show " + page.getUrl() + ", " + pages.size() + " open");
    }
}
