/*
 * Adapts the bridge's device-info action to the ActionHandler interface by passing the JSON
 * arguments and callback name to JsBridge.invokeDeviceInfo.
 */
package com.ralrelor.browser;

import com.alibaba.fastjson2.JSONObject;

public final class DeviceInfoForwarder implements JsBridge.ActionHandler {
    public final JsBridge bridge;

    @Override
    public final void invoke(JSONObject obj, String callback) {
        JsBridge.invokeDeviceInfo(this.bridge, obj, callback);
    }

    public DeviceInfoForwarder(JsBridge bridge) {
        this.bridge = bridge;
    }
}
