/*
 * JsBridge action handler that hands each JSON payload and hash string unchanged to
 * JsBridge.invokeLogin on its bridge.
 */
package com.ralrelor.browser;

import com.alibaba.fastjson2.JSONObject;

public final class LoginForwarder implements JsBridge.ActionHandler {
   public final JsBridge jsonHandler;

   @Override
   public final void invoke(JSONObject json, String hash){
		JsBridge.invokeLogin(jsonHandler, json, hash);
	}

   public LoginForwarder(JsBridge js) {
      jsonHandler = js;
   }
}
