/*
 * Next-button listener that moves the captured web view to the following match of its current
 * find-in-page search.
 */
package app.listener;

import android.view.View;

import com.valretro.common.webview.CommonWebView;

public final class WebFindBarNextClick implements View.OnClickListener {
    public final CommonWebView webView;

    public WebFindBarNextClick(CommonWebView webView) {
        this.webView = webView;
    }

    @Override
    public final void onClick(View view) {
        WebFindBar.findNextClick(webView, view);
    }
}
