/*
 * Runnable that, when run, passes its stored listener and JSON object to
 * HistoryItemListener.invokeFillSearch.
 */
package app.screens;

import com.alibaba.fastjson2.JSONObject;


public final class DispatchRunnable implements Runnable {

  public final HistoryItemListener listener;
  public final JSONObject json;

  public DispatchRunnable(HistoryItemListener listener,JSONObject json) {
    this.listener = listener;
    this.json = json;
  }

  @Override
  public final void run() {
    HistoryItemListener.invokeFillSearch(listener,json);
  }
}
