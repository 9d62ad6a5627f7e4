package com.ralrelor.browser;

import android.view.View;

public final class ClickForwarder implements View.OnClickListener {
    public final TabContainer target;

    public ClickForwarder(TabContainer target) {
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        TabContainer.invokeStop(target, view);
    }
}
