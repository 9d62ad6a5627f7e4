/*
 * JsBridge action handler that hands each JSON payload and hash string unchanged to
 * JsBridge.invokeRequest on the bridge it was built with.
 */
package com.ralrelor.browser;

import com.alibaba.fastjson2.JSONObject;

public final class HttpRequestForwarder implements JsBridge.ActionHandler {
   public final JsBridge jsonHandler;

   @Override
   public final void invoke(JSONObject json, String hash) {
		JsBridge.invokeRequest(jsonHandler, json, hash);
	}

   public HttpRequestForwarder(JsBridge js) {
      this.jsonHandler = js;
   }
}
