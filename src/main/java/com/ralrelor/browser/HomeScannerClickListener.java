package com.ralrelor.browser;

import android.view.View;

/**
 * Forwards the click to openScannerBridge for the held home tab.
 */
public final class HomeScannerClickListener implements View.OnClickListener {
   public final BrowserHomeTab c;

   @Override
   public final void onClick(View v) {
      BrowserHomeTab.openScannerBridge(this.c, v);
   }

   public HomeScannerClickListener(BrowserHomeTab ta) {
      this.c = ta;
   }
}
