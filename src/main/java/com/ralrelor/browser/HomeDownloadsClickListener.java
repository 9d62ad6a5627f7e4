/*
 * Click handler that passes every click to BrowserHomeTab.openDownloadsBridge with only the
 * clicked view.
 */
package com.ralrelor.browser;

import android.view.View;

public final class HomeDownloadsClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View view) {
        BrowserHomeTab.openDownloadsBridge(view);
    }
}
