package app.browser.handlers;

import android.app.Dialog;
import android.view.View;

import app.activity.ActivityCaller;

import com.ralrelor.browser.Browser;

public final class DialogTabBrowserClickListener implements View.OnClickListener {
    public final Dialog dialog;
    public final ActivityCaller tab;
    public final Browser browser;

    public DialogTabBrowserClickListener(Dialog dialog, ActivityCaller tab, Browser browser) {
        this.dialog = dialog;
        this.tab = tab;
        this.browser = browser;
    }

    @Override
    public final void onClick(View view) {
        BrowserUiActions.onOpenHistory(this.dialog, this.tab, this.browser, view);
    }
}
