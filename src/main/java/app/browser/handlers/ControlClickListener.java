package app.browser.handlers;

import android.view.View;

public final /* synthetic */ class ControlClickListener implements View.OnClickListener {
    public final /* synthetic */ BrowserUiActions.MenuFragment handler;

    public /* synthetic */ ControlClickListener(BrowserUiActions.MenuFragment handler) {
        this.handler = handler;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        BrowserUiActions.MenuFragment.onGoForward(this.handler, view);
    }
}
