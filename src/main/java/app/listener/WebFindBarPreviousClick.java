/*
 * Previous-button listener that moves the captured web view back to the preceding match of its
 * current find-in-page search.
 */
package app.listener;

import android.view.View;

import com.valretro.common.webview.CommonWebView;

public final class WebFindBarPreviousClick implements View.OnClickListener {
    public final CommonWebView webView;

    public WebFindBarPreviousClick(CommonWebView webView) {
        this.webView = webView;
    }

    @Override
    public final void onClick(View view) {
        WebFindBar.findPreviousClick(webView, view);
    }
}
