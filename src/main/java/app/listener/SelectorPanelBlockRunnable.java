/*
 * Runnable that saves the panel's current selector as a block rule for the web view's host via
 * SelectorPanel.addDomBlock; the selector is read when it runs, not when it is created.
 */
package app.listener;

import com.valretro.common.webview.CommonWebView;

public final class SelectorPanelBlockRunnable implements Runnable {
    public final SelectorPanel selectorPanel;
    public final CommonWebView webView;

    public SelectorPanelBlockRunnable(SelectorPanel selectorPanel, CommonWebView webView) {
        this.selectorPanel = selectorPanel;
        this.webView = webView;
    }

    @Override
    public final void run() {
        SelectorPanel.addDomBlock(selectorPanel, webView);
    }
}
