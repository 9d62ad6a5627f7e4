/*
 * Raw Consumer bound to one Browser. Each accepted object is cast to String, so any other type
 * throws ClassCastException, and is then passed on to onOpenUrlFromDialog.
 */
package app.browser.handlers;

import com.ralrelor.browser.Browser;

import java.util.function.Consumer;

public final class BrowserOfflinePageConsumer implements Consumer {
    public final Browser browser;

    public BrowserOfflinePageConsumer(Browser browser) {
        this.browser = browser;
    }

    @Override
    public final void accept(Object obj) {
        BrowserUiActions.onOpenUrlFromDialog(this.browser, (String) obj);
    }
}
