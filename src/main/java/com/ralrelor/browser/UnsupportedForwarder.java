/*
 * Routes an action the bridge does not handle to JsBridge.invokeUnsupported, passing along the
 * held bridge, the JSON arguments and the callback name.
 */
package com.ralrelor.browser;

import com.alibaba.fastjson2.JSONObject;

public final class UnsupportedForwarder implements JsBridge.ActionHandler {
    public final JsBridge bridge;

    @Override
    public final void invoke(JSONObject obj, String callback) {
        JsBridge.invokeUnsupported(this.bridge, obj, callback);
    }

    public UnsupportedForwarder(JsBridge bridge) {
        this.bridge = bridge;
    }
}
