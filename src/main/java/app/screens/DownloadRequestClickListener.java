/*
 * Binds a dialog and a request row to a click. onClick forwards the listener, dialog, row and
 * clicked view to the static RequestItemListener.downloadClick, so the listener travels as an
 * argument.
 */
package app.screens;

import android.app.Dialog;
import android.view.View;

import com.alibaba.fastjson2.JSONObject;

public final class DownloadRequestClickListener implements View.OnClickListener {
    public final RequestItemListener listener;
    public final Dialog dialog;
    public final JSONObject item;

    public DownloadRequestClickListener(RequestItemListener listener, Dialog dialog, JSONObject item) {
        this.listener = listener;
        this.dialog = dialog;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        RequestItemListener.downloadClick(this.listener, this.dialog, this.item, view);
    }
}
