/*
 * Consumer bound to a menu fragment and a tab; it casts each accepted value to Uri and hands all
 * three to onStartJpgExport, so a non-Uri argument throws ClassCastException.
 */
package app.browser.handlers;

import android.net.Uri;

import java.util.function.Consumer;

import app.activity.ActivityCaller;

public final class JpgExportUriConsumer implements Consumer {
    public final BrowserUiActions.MenuFragment controller;
    public final ActivityCaller tab;

    public JpgExportUriConsumer(BrowserUiActions.MenuFragment controller, ActivityCaller tab) {
        this.controller = controller;
        this.tab = tab;
    }

    @Override public final void accept(Object arg) {
        BrowserUiActions.MenuFragment.onStartJpgExport(this.controller, this.tab, (Uri) arg);
    }
}
