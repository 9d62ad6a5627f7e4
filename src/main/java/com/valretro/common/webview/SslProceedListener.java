/*
 * Dialog button listener that tells the pending SslErrorHandler to proceed, loading despite the
 * certificate error; WebClient puts it on the positive button.
 */
package com.valretro.common.webview;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

class SslProceedListener implements DialogInterface.OnClickListener {

    final WebClient webClient;
    final SslErrorHandler handler;

    SslProceedListener(WebClient webClient,SslErrorHandler handler){
        this.webClient = webClient;
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        handler.proceed();
    }
}
