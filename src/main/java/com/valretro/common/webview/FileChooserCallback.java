package com.valretro.common.webview;

import android.net.Uri;
import android.webkit.ValueCallback;

import app.util.DocumentIntents;

class FileChooserCallback implements DocumentIntents.DocumentPickCallback {

    final ChromeClient chromeClient;
    final ValueCallback callbak;

    FileChooserCallback(ChromeClient chromeClient,ValueCallback callback){
        this.chromeClient = chromeClient;
        this.callbak = callback;
    }

    @Override
    public void onDocumentPicked(Uri uri, String s, long l) {
        callbak.onReceiveValue(new Uri[]{uri});
    }

    @Override
    public void onCancel() {
        callbak.onReceiveValue(null);
    }
}
