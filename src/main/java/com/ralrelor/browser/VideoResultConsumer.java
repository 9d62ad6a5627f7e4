/*
 * Receives the JSONObject that the web view's media selection produces and forwards it, with the
 * stored callback, captured URL and page, to VideoExtractCallback.onMediasSelected.
 */
package com.ralrelor.browser;

import com.alibaba.fastjson2.JSONObject;

import java.util.function.Consumer;

public final class VideoResultConsumer implements Consumer {
   public final VideoExtractCallback callback;
   public final String url;
   public final BrowserPage page;

   @Override
   public final void accept(Object t) {
      VideoExtractCallback.invokeMediasSelected(this.callback, this.url, this.page, (JSONObject) t);
   }

   public VideoResultConsumer(VideoExtractCallback c, String u, BrowserPage p) {
      this.callback = c;
      this.url = u;
      this.page = p;
   }
}
