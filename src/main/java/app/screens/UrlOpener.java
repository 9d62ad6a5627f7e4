package app.screens;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ralrelor.component.LaunchParam;

/**
 * Opens a URL in this app's browser: a VIEW intent kept to the app's own package, carrying the
 * "LaunchParam" open-url extra that the launcher activity reads (as the home-screen shortcut does).
 */
final class UrlOpener {
    private UrlOpener() {
    }

    static void open(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage(activity.getPackageName());
        intent.putExtra(LaunchParam.Intent_Name, LaunchParam.getOpenUrl(url, false));
        activity.startActivity(intent);
    }
}
