/*
 * Turns a JsBridge action into a call to JsBridge.invokeToast on the bridge given at construction,
 * passing the JSON parameters and the callback unchanged.
 */
package com.ralrelor.browser;

import com.alibaba.fastjson2.JSONObject;

public final class ToastCallbackAdapter implements JsBridge.ActionHandler {
    public final JsBridge target;

    public ToastCallbackAdapter(JsBridge target) {
        this.target = target;
    }

    @Override
    public final void invoke(JSONObject params, String callback) {
        JsBridge.invokeToast(this.target, params, callback);
    }
}
