package app.screens;

import android.app.Activity;

import com.ralrelor.component.MainActivity;

/** Opens a URL in this app's browser, in the current tab. */
final class UrlOpener {
    private UrlOpener() {
    }

    static void open(Activity activity, String url) {
        MainActivity.openUrl(activity, url, false, false);
    }
}
