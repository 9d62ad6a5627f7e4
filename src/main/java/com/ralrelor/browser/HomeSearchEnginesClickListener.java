/*
 * Click handler bound to one BrowserHomeTab; each click calls
 * BrowserHomeTab.showSearchEnginesBridge with that tab and the clicked view.
 */
package com.ralrelor.browser;

import android.view.View;

public final class HomeSearchEnginesClickListener implements View.OnClickListener {
   public final BrowserHomeTab tab;

   @Override
   public final void onClick(View v) {
      BrowserHomeTab.showSearchEnginesBridge(this.tab, v);
   }

   public HomeSearchEnginesClickListener(BrowserHomeTab tab){
		this.tab = tab;
	}
}
