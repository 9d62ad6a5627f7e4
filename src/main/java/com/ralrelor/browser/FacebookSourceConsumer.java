/*
 * Receives a video source string and passes it, along with the callback, extraction JSON and page
 * stored at construction, to VideoExtractCallback.openWithSource, which adds the source to the
 * result.
 */
package com.ralrelor.browser;

import com.alibaba.fastjson2.JSONObject;

import java.util.function.Consumer;

public final class FacebookSourceConsumer implements Consumer {
   public final VideoExtractCallback callback;
   public final JSONObject json;
   public final BrowserPage page;

   @Override
   public final void accept(Object t) {
      VideoExtractCallback.invokeOpenWithSource(this.callback, this.json, this.page, (String) t);
   }

   public FacebookSourceConsumer(VideoExtractCallback c, JSONObject js, BrowserPage b) {
      this.callback = c;
      this.json = js;
      this.page = b;
   }
}
