package app.browser.handlers;

import com.ralrelor.browser.Browser;

import java.util.function.Consumer;

public final /* synthetic */ class BrowserSearchConsumer implements Consumer {
    public final /* synthetic */ Browser browser;

    public /* synthetic */ BrowserSearchConsumer(Browser browser) {
        this.browser = browser;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        BrowserUiActions.onOpenUrlFromDialog(this.browser, (String) obj);
    }
}
