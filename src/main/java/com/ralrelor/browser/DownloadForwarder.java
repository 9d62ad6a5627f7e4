/*
 * Adapts the bridge's download action to the ActionHandler interface by passing the JSON arguments
 * and callback name to JsBridge.invokeDownload.
 */
package com.ralrelor.browser;

import com.alibaba.fastjson2.JSONObject;

public final class DownloadForwarder implements JsBridge.ActionHandler {
    public final JsBridge bridge;

    @Override
    public final void invoke(JSONObject obj, String callback) {
        JsBridge.invokeDownload(this.bridge, obj, callback);
    }

    public DownloadForwarder(JsBridge bridge) {
        this.bridge = bridge;
    }
}
