package app.browser.handlers;

import android.view.View;

public final /* synthetic */ class ControlClickListener implements View.OnClickListener {
    public final /* synthetic */ BrowserMenuActions handler;

    public /* synthetic */ ControlClickListener(BrowserMenuActions handler) {
        this.handler = handler;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        BrowserMenuActions.onGoForward(this.handler, view);
    }
}
