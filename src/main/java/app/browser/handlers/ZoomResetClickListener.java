/*
 * Turns a click into BrowserUiActions.onResetZoom, passing the seek bar fixed at construction and
 * the clicked view.
 */
package app.browser.handlers;

import android.view.View;
import android.widget.SeekBar;

public final class ZoomResetClickListener implements View.OnClickListener {
    public final SeekBar seekBar;

    public ZoomResetClickListener(SeekBar seekBar) {
        this.seekBar = seekBar;
    }

    @Override
    public final void onClick(View view) {
        BrowserUiActions.onResetZoom(this.seekBar, view);
    }
}
