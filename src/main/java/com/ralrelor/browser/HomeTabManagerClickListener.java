/*
 * Click handler bound to one BrowserHomeTab; each click calls BrowserHomeTab.openTabManagerBridge
 * with that tab and the clicked view.
 */
package com.ralrelor.browser;

import android.view.View;

public final class HomeTabManagerClickListener implements View.OnClickListener {
   public final BrowserHomeTab tab;

   @Override
   public final void onClick(View v){
		BrowserHomeTab.openTabManagerBridge(this.tab, v);
	}

   public HomeTabManagerClickListener(BrowserHomeTab tab) {
      this.tab = tab;
   }
}
