package app.browser.handlers;

import com.ralrelor.browser.Browser;

import java.util.function.Consumer;

public final class BrowserSearchConsumer implements Consumer {
    public final Browser browser;

    public BrowserSearchConsumer(Browser browser) {
        this.browser = browser;
    }

    @Override
    public final void accept(Object obj) {
        BrowserUiActions.onOpenUrlFromDialog(this.browser, (String) obj);
    }
}
