/*
 * Consumer that casts its input to a URL string and passes it, with the stored TabContainer, to
 * BrowserHomeTab.loadUrlBridge.
 */
package com.ralrelor.browser;

import java.util.function.Consumer;

public final class LoadUrlConsumer implements Consumer {
   public final TabContainer container;

   @Override
   public final void accept(Object t) {
      BrowserHomeTab.loadUrlBridge(container, (String) t);
   }

   public LoadUrlConsumer(TabContainer c) {
      container = c;
   }
}
