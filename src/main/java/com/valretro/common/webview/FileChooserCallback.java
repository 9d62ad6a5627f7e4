/*
 * Adapts the document picker to WebView's file chooser callback: a picked document arrives as a
 * one-element Uri array, and cancellation sends null, which WebView treats as no file chosen.
 */
package com.valretro.common.webview;

import android.net.Uri;
import android.webkit.ValueCallback;

import app.util.DocumentIntents;

class FileChooserCallback implements DocumentIntents.DocumentPickCallback {

    final ChromeClient chromeClient;
    final ValueCallback callback;

    FileChooserCallback(ChromeClient chromeClient,ValueCallback callback){
        this.chromeClient = chromeClient;
        this.callback = callback;
    }

    @Override
    public void onDocumentPicked(Uri uri, String s, long l) {
        callback.onReceiveValue(new Uri[]{uri});
    }

    @Override
    public void onCancel() {
        callback.onReceiveValue(null);
    }
}
