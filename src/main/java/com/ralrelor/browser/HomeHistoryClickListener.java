/*
 * Click handler holding a BrowserHomeTab that passes the tab and the clicked view to
 * openHistoryBridge on every click.
 */
package com.ralrelor.browser;

import android.view.View;

public final class HomeHistoryClickListener implements View.OnClickListener {
   public final BrowserHomeTab tab;

   @Override
   public final void onClick(View v) {
      BrowserHomeTab.openHistoryBridge(this.tab, v);
   }

   public HomeHistoryClickListener(BrowserHomeTab tab){
		this.tab = tab;
	}
}
