package app.browser.handlers;

import android.view.View;

import app.activity.ActivityCaller;

public final /* synthetic */ class TabLongClickListener implements View.OnLongClickListener {
    public final /* synthetic */ ActivityCaller tab;

    public /* synthetic */ TabLongClickListener(ActivityCaller tab) {
        this.tab = tab;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        return BrowserUiActions.MenuFragment.onOpenRules(this.tab, view);
    }
}
