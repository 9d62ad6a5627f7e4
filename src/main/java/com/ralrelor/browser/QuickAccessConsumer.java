/*
 * Consumer that casts its input to Integer and passes it to
 * BrowserHomeTab.onMenuItemSelectedBridge, together with the home tab, raw item list, title and
 * QuickAccess entry captured at construction.
 */
package com.ralrelor.browser;

import com.ralrelor.entity.QuickAccess;

import java.util.List;
import java.util.function.Consumer;

public final class QuickAccessConsumer implements Consumer {
   public final BrowserHomeTab tab;
   public final List items;
   public final String title;
   public final QuickAccess entry;

   @Override
   public final void accept(Object t) {
      BrowserHomeTab.onMenuItemSelectedBridge(this.tab, this.items, this.title, this.entry, (Integer) t);
   }

   public QuickAccessConsumer(BrowserHomeTab t, List ta, String tit, QuickAccess q) {
      this.tab = t;
      this.items = ta;
      this.title = tit;
      this.entry = q;
   }
}
