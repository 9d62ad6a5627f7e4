/*
 * Deferred step of RequestListActivity.open: running it calls launch, which saves the current
 * page's requests to a cache file and starts the activity.
 */
package app.screens;

import android.content.Context;

import com.ralrelor.browser.TabContainer;

public final class OpenRequestListTask implements Runnable {
    public final TabContainer browser;

    public final Context context;

    public OpenRequestListTask(TabContainer browser, Context context) {
        this.browser = browser;
        this.context = context;
    }

    @Override
    public final void run() {
        RequestListActivity.launch(browser, context);
    }
}
