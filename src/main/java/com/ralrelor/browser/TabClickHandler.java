package com.ralrelor.browser;

import android.view.View;

public final class TabClickHandler implements View.OnClickListener {
  public final TabContainer tab;
  public final boolean background;
  public TabClickHandler(TabContainer tab, boolean background) {
      this.tab = tab;
      this.background = background;
  }
  @Override
  public final void onClick(View v) {
      TabContainer.invokeDownload(this.tab, this.background, v);
  }
}
