/*
 * Handles the result of the custom user-agent input dialog. On confirm it saves the typed text as
 * the custom agent, stores the chosen item label as the user-agent setting, then resumes and
 * refreshes the current page. A cancelled dialog changes nothing.
 */
package app.browser.handlers;

import app.util.DialogHelper;

import com.ralrelor.core.Setting;

class UserAgentCallback extends DialogHelper.InputCallback {
    final String userAgent;
    final BrowserUiActions.MenuFragment owner;

    UserAgentCallback(BrowserUiActions.MenuFragment menuFragment, String userAgent) {
        this.owner = menuFragment;
        this.userAgent = userAgent;
    }

    @Override
    public void onResult(boolean confirmed, String input) {
        if (confirmed) {
            Setting.setCustomUserAgent(input);
            Setting.setUserAgent(this.userAgent);
            BrowserUiActions.MenuFragment.getBrowserView(owner).resumeCurrent();
            BrowserUiActions.MenuFragment.getBrowserView(owner).refreshPage();
        }
    }
}
