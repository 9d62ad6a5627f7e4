/*
 * Completes a JavaScript prompt() from DialogHelper's input dialog: a positive answer confirms
 * with the typed text, which prompt() returns; otherwise the result is cancelled and prompt()
 * returns null.
 */
package com.valretro.common.webview;

import android.webkit.JsPromptResult;

import app.util.DialogHelper;

class PromptCallback extends DialogHelper.InputCallback {

    final ChromeClient chromeClient;
    final JsPromptResult result;

    PromptCallback(ChromeClient chromeClient,JsPromptResult result){
        super();
        this.chromeClient = chromeClient;
        this.result = result;
    }

    @Override
    public void onResult(boolean isPositive, String input) {
        if (isPositive) {
            result.confirm(input);
        } else {
            result.cancel();
        }
    }
}
