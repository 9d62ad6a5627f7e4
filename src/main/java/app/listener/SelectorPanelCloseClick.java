/*
 * Close-button listener: SelectorPanel.clearSelectorAndHide clears the element highlighting in the
 * captured web view, then removes the panel from its parent view.
 */
package app.listener;

import android.view.View;

import com.valretro.common.webview.CommonWebView;

public final class SelectorPanelCloseClick implements View.OnClickListener {
    public final SelectorPanel selectorPanel;
    public final CommonWebView webView;

    public SelectorPanelCloseClick(SelectorPanel selectorPanel, CommonWebView webView) {
        this.selectorPanel = selectorPanel;
        this.webView = webView;
    }

    @Override
    public final void onClick(View view) {
        SelectorPanel.clearSelectorAndHide(selectorPanel, webView, view);
    }
}
