package com.ralrelor.browser;

import com.ralrelor.entity.QuickAccess;

import java.util.List;
import java.util.function.Consumer;

/**
 * Forwards the chosen menu Integer, together with the list, title and quick access entry, to
 * onMenuItemSelectedBridge.
 */
public final class QuickAccessConsumer implements Consumer {
   public final BrowserHomeTab tab;
   public final List tabs;
   public final String title;
   public final QuickAccess entry;

   @Override
   public final void accept(Object t) {
      BrowserHomeTab.onMenuItemSelectedBridge(this.tab, this.tabs, this.title, this.entry, (Integer) t);
   }

   public QuickAccessConsumer(BrowserHomeTab t, List ta, String tit, QuickAccess q) {
      this.tab = t;
      this.tabs = ta;
      this.title = tit;
      this.entry = q;
   }
}
