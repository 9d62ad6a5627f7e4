/*
 * Click handler bound to one BrowserHomeTab; each click calls BrowserHomeTab.openScannerBridge
 * with that tab and the clicked view.
 */
package com.ralrelor.browser;

import android.view.View;

public final class HomeScannerClickListener implements View.OnClickListener {
   public final BrowserHomeTab tab;

   @Override
   public final void onClick(View v) {
      BrowserHomeTab.openScannerBridge(this.tab, v);
   }

   public HomeScannerClickListener(BrowserHomeTab tab) {
      this.tab = tab;
   }
}
