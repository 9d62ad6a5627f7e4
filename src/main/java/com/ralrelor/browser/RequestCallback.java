/*
 * Reports an ApiClient response to the page through the bridge, wrapped with the status code
 * passed through unchanged.
 */
package com.ralrelor.browser;

import com.alibaba.fastjson2.JSONObject;

import app.request.ResponseCallback;

class RequestCallback extends ResponseCallback {
    final JsBridge bridge;
    final String callback;

    RequestCallback(JsBridge bridge, String callback) {
        this.bridge = bridge;
        this.callback = callback;
    }

    @Override
    public void onSuccess(JSONObject response, int code) {
        JSONObject wrap = new JSONObject();
        wrap.put("code",code);
        // The key here is data, not content as in the Volley callbacks, and the response goes in
        // as an object, not as text.
        wrap.put("data", response);
        JsBridge.sendResult(bridge, callback,
                wrap.toJSONString());
    }
}
