/*
 * Click adapter that keeps a SeekBar, a dialog and a raw Consumer. Each click forwards all three,
 * with the view, to onConfirmZoom.
 */
package app.browser.handlers;

import android.app.Dialog;
import android.view.View;
import android.widget.SeekBar;

import java.util.function.Consumer;

public final class ZoomConfirmClickListener implements View.OnClickListener {
    public final Dialog dialog;
    public final SeekBar seekBar;
    public final Consumer callback;

    /**
     * The SeekBar comes before the dialog here, the reverse of the field order. onConfirmZoom
     * receives them in this constructor order.
     */
    public ZoomConfirmClickListener(SeekBar seekBar, Dialog dialog, Consumer callback) {
        this.seekBar = seekBar;
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        BrowserUiActions.onConfirmZoom(this.seekBar, this.dialog, this.callback, view);
    }
}
