/*
 * Consumer that casts each accepted value to String and passes it, with the stored browser, to
 * onOpenUrlFromMenu; a non-String argument throws ClassCastException.
 */
package app.browser.handlers;

import com.ralrelor.browser.Browser;

import java.util.function.Consumer;

public final class BrowserReadLaterConsumer implements Consumer {
    public final Browser browser;

    public BrowserReadLaterConsumer(Browser browser) {
        this.browser = browser;
    }

    @Override public final void accept(Object arg) {
        BrowserUiActions.onOpenUrlFromMenu(this.browser, (String) arg);
    }
}
