package app.browser.handlers;

import android.app.Dialog;
import android.view.View;

import app.activity.ActivityCaller;

import com.ralrelor.browser.Browser;

public final /* synthetic */ class DialogTabBrowserSwitchClickListener implements View.OnClickListener {
    public final /* synthetic */ Dialog dialog;
    public final /* synthetic */ ActivityCaller tab;
    public final /* synthetic */ Browser browser;

    public /* synthetic */ DialogTabBrowserSwitchClickListener(Dialog dialog, ActivityCaller tab, Browser browser) {
        this.dialog = dialog;
        this.tab = tab;
        this.browser = browser;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        BrowserUiActions.onOpenReadLater(this.dialog, this.tab, this.browser, view);
    }
}
