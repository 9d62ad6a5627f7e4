package app.browser.handlers;

import android.view.View;

import app.activity.ActivityCaller;

public final /* synthetic */ class SendUrlClickListener implements View.OnClickListener {
    public final /* synthetic */ BrowserUiActions.MenuFragment handler;
    public final /* synthetic */ ActivityCaller tab;

    public /* synthetic */ SendUrlClickListener(BrowserUiActions.MenuFragment handler, ActivityCaller tab) {
        this.handler = handler;
        this.tab = tab;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        BrowserUiActions.MenuFragment.onSendUrl(this.handler, this.tab, view);
    }
}
