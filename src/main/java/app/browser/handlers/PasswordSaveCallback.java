/*
 * Stores a username and password under the host of the URL captured when the menu item was tapped,
 * then confirms with a toast and calls Password.autofill on the current page's web view. It holds
 * the menu fragment only to reach the container through getBrowserView.
 */
package app.browser.handlers;

import android.widget.Toast;

import app.util.UriUtils;

import com.ralrelor.entity.Password;

import app.activity.ActivityCaller;

class PasswordSaveCallback implements BrowserUiActions.InputCallback {
    final BrowserUiActions.MenuFragment owner;
    final ActivityCaller caller;
    final String url;

    PasswordSaveCallback(BrowserUiActions.MenuFragment menuFragment, String url, ActivityCaller caller) {
        this.owner = menuFragment;
        this.url = url;
        this.caller = caller;
    }

    @Override
    public void onSubmit(String user, String password) {
        Password.addPassword(UriUtils.parseUri(this.url).getHost(), user, password);
        Toast.makeText(caller, "save success", Toast.LENGTH_SHORT).show();
        Password.autofill(BrowserUiActions.MenuFragment.getBrowserView(owner).getCurrPage().getWebView());
    }
}
