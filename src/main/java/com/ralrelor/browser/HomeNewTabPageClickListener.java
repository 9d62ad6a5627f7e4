/*
 * Click handler bound to one BrowserHomeTab; each click calls BrowserHomeTab.openNewTabPageBridge
 * with that tab and the clicked view.
 */
package com.ralrelor.browser;

import android.view.View;

public final class HomeNewTabPageClickListener implements View.OnClickListener {
   public final BrowserHomeTab tab;

   @Override
   public final void onClick(View v) {
      BrowserHomeTab.openNewTabPageBridge(this.tab, v);
   }

   public HomeNewTabPageClickListener(BrowserHomeTab tab) {
      this.tab = tab;
   }
}
