/*
 * Click listener that passes its captured text view and the clicked view to
 * DialogActionHelper.resetText.
 */
package com.valretro.player.component;

import android.view.View;
import android.widget.TextView;

public final class TextResetClickListener implements View.OnClickListener {
	public final TextView textView;

	public TextResetClickListener(TextView textView) {
		this.textView = textView;
	}

	@Override
	public final void onClick(View view) {
		DialogActionHelper.resetText(this.textView, view);
	}
}
