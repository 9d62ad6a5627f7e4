/*
 * Dialog button listener that cancels the pending SSL error, so WebView stops loading the resource
 * with the bad certificate; WebClient puts it on the negative button.
 */
package com.valretro.common.webview;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

class SslCancelListener implements DialogInterface.OnClickListener {

    final WebClient webViewClient;
    final SslErrorHandler handler;

    SslCancelListener(WebClient webViewClient,SslErrorHandler handler){
        this.webViewClient = webViewClient;
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        handler.cancel();
    }
}
