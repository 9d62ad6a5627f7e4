/*
 * Click listener that passes its captured text view and the clicked view to
 * DialogActionHelper.submitText.
 */
package com.valretro.player.component;

import android.view.View;
import android.widget.TextView;

public final class TextSubmitClickListener implements View.OnClickListener {
	public final TextView textView;

	public TextSubmitClickListener(TextView textView) {
		this.textView = textView;
	}

	@Override
	public final void onClick(View view) {
		DialogActionHelper.submitText(this.textView, view);
	}
}
