/*
 * Turns the outcome of a Volley string request into a small JSON envelope and hands it to the
 * bridge's page callback, closing any progress dialog first.
 */
package com.ralrelor.browser;

import android.app.Dialog;

import com.alibaba.fastjson2.JSONObject;
import com.android.volley.VolleyError;

import app.util.DialogHelper;
import app.util.VolleyRequests;

class HttpCallback extends VolleyRequests.ResponseListener {
    final JsBridge bridge;
    final Dialog dialog;
    final String callback;

    HttpCallback(JsBridge bridge, Dialog dialog, String callback) {
        this.bridge = bridge;
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public void onSuccess(String response){
        // The dialog is closed before the page hears back, so the mask is gone whenever a result
        // arrives; dialog is null when the caller asked for no mask.
        DialogHelper.dismissSafely(dialog);

        JSONObject wrap = new JSONObject();
        // A success always reports 200, whatever status the server sent, with the raw response
        // text as content.
        wrap.put("code",200);
        wrap.put("content",response);
        JsBridge.sendResult(bridge, callback,
                wrap.toJSONString());
    }

    @Override
    public void onError(VolleyError error){
        // Failures use the same envelope with code 503 and the Volley message as content, whatever
        // the real cause was.
        DialogHelper.dismissSafely(dialog);

        JSONObject wrap = new JSONObject();
        wrap.put("code",503);
        wrap.put("content",error.getMessage());
        JsBridge.sendResult(bridge, callback,
                wrap.toJSONString());
    }
}
