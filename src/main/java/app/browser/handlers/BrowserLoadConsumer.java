/*
 * Adapts a one-argument callback to the held Browser: each accepted value is cast to String and
 * passed with that browser to BrowserUiActions.onOpenUrl.
 */
package app.browser.handlers;

import com.ralrelor.browser.Browser;

import java.util.function.Consumer;

public final class BrowserLoadConsumer implements Consumer {
    public final Browser browser;

    public BrowserLoadConsumer(Browser browser) {
        this.browser = browser;
    }

    @Override
    public final void accept(Object obj) {
        BrowserUiActions.onOpenUrl(this.browser, (String) obj);
    }
}
