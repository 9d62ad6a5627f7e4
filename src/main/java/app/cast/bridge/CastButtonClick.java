/*
 * Click listener that forwards each click, with the CastButton captured at construction, to the
 * static CastButton.onCastButtonClick.
 */
package app.cast.bridge;

import android.view.View;

import com.netksy.cast.CastButton;

public final class CastButtonClick implements View.OnClickListener {
    public final CastButton button;

    public CastButtonClick(CastButton button) {
        this.button = button;
    }

    @Override
    public final void onClick(View view) {
        CastButton.onCastButtonClick(button, view);
    }
}
