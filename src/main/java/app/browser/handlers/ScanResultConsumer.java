/*
 * Receives a scanned code from CaptureActivity as an untyped value, casts it to String and routes
 * it with the held tab and browser through UrlRouter.dispatchUrl.
 */
package app.browser.handlers;

import com.ralrelor.browser.Browser;

import app.activity.ActivityCaller;

import java.util.function.Consumer;

public final class ScanResultConsumer implements Consumer {
    public final ActivityCaller tab;
    public final Browser browser;

    public ScanResultConsumer(ActivityCaller tab, Browser browser) {
        this.tab = tab;
        this.browser = browser;
    }

    @Override
    public final void accept(Object obj) {
        UrlRouter.dispatchUrl(this.tab, this.browser, (String) obj);
    }
}
