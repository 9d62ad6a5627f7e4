package com.ralrelor.browser;

import java.util.function.Consumer;

/**
 * Passes the accepted String URL to BrowserHomeTab.loadUrlBridge for the container.
 */
public final class TitleConsumer implements Consumer {
   public final TabContainer container;

   @Override
   public final void accept(Object t) {
      BrowserHomeTab.loadUrlBridge(container, (String) t);
   }

   public TitleConsumer(TabContainer c) {
      container = c;
   }
}
