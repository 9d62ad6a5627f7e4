package app.browser.handlers;

import android.view.View;

import app.activity.ActivityCaller;

public final /* synthetic */ class BookmarkClickListener implements View.OnClickListener {
    public final /* synthetic */ BrowserUiActions.MenuFragment handler;
    public final /* synthetic */ ActivityCaller tab;

    public /* synthetic */ BookmarkClickListener(BrowserUiActions.MenuFragment handler, ActivityCaller tab) {
        this.handler = handler;
        this.tab = tab;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        BrowserUiActions.MenuFragment.onOpenSiteSettings(this.handler, this.tab, view);
    }
}
