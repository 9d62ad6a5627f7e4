package com.ralrelor.browser;

import com.alibaba.fastjson2.JSONObject;

/**
 * Routes the action to invokePost, passing the JSON and hash unchanged.
 */
public final class HttpPostForwarder implements JsBridge.ActionHandler {
    
   public final JsBridge jsonHandler;

   @Override
   public final void invoke(JSONObject json, String txhash) {
		JsBridge.invokePost(jsonHandler, json, txhash);
	}

   public HttpPostForwarder(JsBridge js){
	   this.jsonHandler = js;
	}
}
