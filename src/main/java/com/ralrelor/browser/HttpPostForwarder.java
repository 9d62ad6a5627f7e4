/*
 * JsBridge action handler that hands each JSON payload and callback string unchanged to
 * JsBridge.invokePost on the bridge it was built with.
 */
package com.ralrelor.browser;

import com.alibaba.fastjson2.JSONObject;

public final class HttpPostForwarder implements JsBridge.ActionHandler {
    
   public final JsBridge jsonHandler;

   @Override
   public final void invoke(JSONObject json, String callback) {
		JsBridge.invokePost(jsonHandler, json, callback);
	}

   public HttpPostForwarder(JsBridge js){
	   this.jsonHandler = js;
	}
}
