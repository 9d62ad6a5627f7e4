/*
 * Forwards an accepted Uri, with a captured JSONArray and SettingsActivity, to
 * onBookmarkFileCreated; the array is kept by reference, so changes made to it before the callback
 * are seen.
 */
package app.screens;

import android.net.Uri;

import com.alibaba.fastjson2.JSONArray;

import java.util.function.Consumer;

public final class UriResultConsumer implements Consumer {
    public final SettingsActivity owner;
    public final JSONArray array;

    public UriResultConsumer(SettingsActivity settingsActivity, JSONArray array) {
        this.owner = settingsActivity;
        this.array = array;
    }

    @Override
    public final void accept(Object obj) {
        SettingsActivity.onBookmarkFileCreated(this.owner, this.array, (Uri) obj);
    }
}
