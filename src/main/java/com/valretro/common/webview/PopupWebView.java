/*
 * Hosts a window that a page opens as a dialog: init builds a title-less Dialog around a new
 * CommonWebView set up with the opener's DefaultWebClient, tags the view as a popup and shows it.
 * Any dismissal, from the page's window.close() or from the user, destroys the WebView through the
 * dismiss listener. getWebView returns null until init has run.
 */
package com.valretro.common.webview;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;

/** A window a page opens as a dialog (window.open with isDialog): a CommonWebView inside a Dialog. */
class PopupWebView {

    private final Context context;
    private final DefaultWebClient config;
    private Dialog dialog;
    private CommonWebView webView;

    PopupWebView(Context context, DefaultWebClient config) {
        this.context = context;
        this.config = config;
    }

    /** creates and shows the dialog; window.close() in the popup dismisses it */
    void init() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        webView = new CommonWebView(context);
        webView.setup(config, new WebViewCallback(webView) {
            @Override
            public void onCloseWindow() {
                dialog.dismiss();
            }
        });
        PopupTag tag = new PopupTag();
        tag.fromPopup = true;
        webView.setTag(tag);
        dialog.setContentView(webView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.setOnDismissListener(d -> webView.destroy());
        dialog.show();
        // The window is stretched to full screen only after show(), and only when getWindow
        // returns a window.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    CommonWebView getWebView() {
        return webView;
    }
}
