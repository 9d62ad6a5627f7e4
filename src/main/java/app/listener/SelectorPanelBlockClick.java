/*
 * Listener for the block button, bound to one SelectorPanel and the CommonWebView whose page it
 * edits. The web view is passed on so the saved rule uses that page's host.
 */
package app.listener;

import android.view.View;

import com.valretro.common.webview.CommonWebView;

/**
 * Block button: deletes matching elements, then passes a rule-saving runnable to
 * BaseApplication.runIfPro.
 */
public final class SelectorPanelBlockClick implements View.OnClickListener {
    public final SelectorPanel selectorPanel;
    public final CommonWebView webView;

    public SelectorPanelBlockClick(SelectorPanel selectorPanel, CommonWebView webView) {
        this.selectorPanel = selectorPanel;
        this.webView = webView;
    }

    @Override
    public final void onClick(View view) {
        SelectorPanel.applyDomBlock(selectorPanel, webView, view);
    }
}
