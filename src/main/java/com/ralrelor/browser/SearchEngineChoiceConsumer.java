/*
 * Joins a chosen Integer with the home tab and list captured at construction, and passes all three
 * to the bridge.
 */
package com.ralrelor.browser;

import java.util.List;
import java.util.function.Consumer;

/**
 * Passes the chosen Integer and the list on to BrowserHomeTab.selectSearchEngineBridge.
 */
public final class SearchEngineChoiceConsumer implements Consumer {
   public final BrowserHomeTab tab;
   public final List engines;

   @Override
   public final void accept(Object t) {
      // The Consumer is raw, so a non-Integer argument fails this cast.
      BrowserHomeTab.selectSearchEngineBridge(this.tab, this.engines, (Integer) t);
   }

   public SearchEngineChoiceConsumer(BrowserHomeTab t, List ta) {
      this.tab = t;
      this.engines = ta;
   }
}
