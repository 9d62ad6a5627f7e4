/*
 * Close-button listener: WebFindBar.closeFindBar removes the captured bar from its parent and
 * clears the web view's find listener.
 */
package app.listener;

import android.view.View;

import com.valretro.common.webview.CommonWebView;

public final class WebFindBarCloseClick implements View.OnClickListener {
    public final WebFindBar webFindBar;
    public final CommonWebView webView;

    public WebFindBarCloseClick(WebFindBar webFindBar, CommonWebView webView) {
        this.webFindBar = webFindBar;
        this.webView = webView;
    }

    @Override
    public final void onClick(View view) {
        WebFindBar.closeFindBar(webFindBar, webView, view);
    }
}
