package app.browser.handlers;

import android.app.Dialog;
import android.view.View;
import android.widget.SeekBar;

import java.util.function.Consumer;

public final /* synthetic */ class SeekBarDialogClickListener implements View.OnClickListener {
    public final /* synthetic */ Dialog dialog;
    public final /* synthetic */ SeekBar seekBar;
    public final /* synthetic */ Consumer callback;

    public /* synthetic */ SeekBarDialogClickListener(SeekBar seekBar, Dialog dialog, Consumer callback) {
        this.seekBar = seekBar;
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        BrowserUiActions.onConfirmZoom(this.seekBar, this.dialog, this.callback, view);
    }
}
