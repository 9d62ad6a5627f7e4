/*
 * Runnable that calls JsBridge.invokeEvaluate with the bridge and string captured at construction
 * when it runs.
 */
package com.ralrelor.browser;

public final class PendingTask implements Runnable{
   public final JsBridge handler;
   public final String url;

   @Override
   public final void run() {
      JsBridge.invokeEvaluate(handler, url);
   }

   public PendingTask(JsBridge h, String u) {
      handler = h;
      url = u;
   }
}
