package app.screens;

import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson2.JSONObject;

/**
 * Forwards a click to RequestItemListener.copyClick with the listener, row item and input field
 * captured at construction.
 */
public final class ClickHandler implements View.OnClickListener {
    public final RequestItemListener listener;
    public final EditText probe;
    public final JSONObject item;

    public ClickHandler(RequestItemListener listener, JSONObject item, EditText probe) {
        this.listener = listener;
        this.item = item;
        this.probe = probe;
    }

    @Override
    public final void onClick(View view) {
        RequestItemListener.copyClick(this.listener, this.item, this.probe, view);
    }
}
