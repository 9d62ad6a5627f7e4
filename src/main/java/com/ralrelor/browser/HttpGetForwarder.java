/*
 * JsBridge action handler that hands each JSON payload and callback string unchanged to
 * JsBridge.invokeGet on the bridge it was built with.
 */
package com.ralrelor.browser;

import com.alibaba.fastjson2.JSONObject;

public final class HttpGetForwarder implements JsBridge.ActionHandler {
    
   public final JsBridge jsonHandler;

   @Override
   public final void invoke(JSONObject json, String callback){
		JsBridge.invokeGet(this.jsonHandler, json, callback);
	}

   public HttpGetForwarder(JsBridge js){
		this.jsonHandler = js;
	}
}
