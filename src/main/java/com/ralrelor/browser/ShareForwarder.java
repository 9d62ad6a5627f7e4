package com.ralrelor.browser;

import com.alibaba.fastjson2.JSONObject;

/**
 * Routes the action to invokeShare, passing the JSON and hash unchanged.
 */
public final class ShareForwarder implements JsBridge.ActionHandler {
   public final JsBridge jsonHandler;

   @Override
   public final void invoke(JSONObject json, String hash) {
      JsBridge.invokeShare(jsonHandler, json, hash);
   }
   
   public ShareForwarder(JsBridge js) {
      this.jsonHandler = js;
   }
}
