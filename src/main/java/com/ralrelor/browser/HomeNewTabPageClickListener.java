package com.ralrelor.browser;

import android.view.View;

/**
 * Forwards the click to openNewTabPageBridge for the held home tab.
 */
public final class HomeNewTabPageClickListener implements View.OnClickListener {
   public final BrowserHomeTab c;

   @Override
   public final void onClick(View v) {
      BrowserHomeTab.openNewTabPageBridge(this.c, v);
   }

   public HomeNewTabPageClickListener(BrowserHomeTab ta) {
      this.c = ta;
   }
}
