package com.ralrelor.browser;

import com.alibaba.fastjson2.JSONObject;

/**
 * Routes the action to invokeUserInfo, passing the JSON and hash unchanged.
 */
public final class UserInfoForwarder implements JsBridge.ActionHandler {
    
   public final JsBridge jsonHandler;

   @Override
   public final void invoke(JSONObject json, String hash){
		JsBridge.invokeUserInfo(jsonHandler, json, hash);
	}

   public UserInfoForwarder(JsBridge js){
		this.jsonHandler = js;
	}
}
