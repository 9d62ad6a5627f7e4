package app.browser.handlers;

import android.view.View;

import app.activity.ActivityCaller;

public final /* synthetic */ class AdBlockClickListener implements View.OnClickListener {
    public final /* synthetic */ BrowserUiActions.MenuFragment handler;
    public final /* synthetic */ ActivityCaller tab;

    public /* synthetic */ AdBlockClickListener(BrowserUiActions.MenuFragment handler, ActivityCaller tab) {
        this.handler = handler;
        this.tab = tab;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        BrowserUiActions.MenuFragment.onToggleAdBlock(this.handler, this.tab, view);
    }
}
