/*
 * Consumer bound to a menu fragment and a tab; it casts each accepted value to Uri and hands all
 * three to onStartPdfExport, so a non-Uri argument throws ClassCastException.
 */
package app.browser.handlers;

import android.net.Uri;

import java.util.function.Consumer;

import app.activity.ActivityCaller;

public final class PdfExportUriConsumer implements Consumer {
    public final BrowserUiActions.MenuFragment controller;
    public final ActivityCaller tab;

    public PdfExportUriConsumer(BrowserUiActions.MenuFragment controller, ActivityCaller tab) {
        this.controller = controller;
        this.tab = tab;
    }

    @Override public final void accept(Object arg) {
        BrowserUiActions.MenuFragment.onStartPdfExport(this.controller, this.tab, (Uri) arg);
    }
}
