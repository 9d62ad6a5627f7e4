/*
 * Click listener that forwards to DialogActionHelper.confirm. It passes along the helper, text
 * view, dialog and callback captured at construction, plus the clicked view.
 */
package com.valretro.player.component;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import java.util.function.Consumer;

public final class ConfirmClickListener implements View.OnClickListener {
	public final DialogActionHelper helper;
	public final TextView textView;
	public final Dialog dialog;
	public final Consumer callback;

	public ConfirmClickListener(DialogActionHelper helper, TextView textView, Dialog dialog, Consumer callback) {
		this.helper = helper;
		this.textView = textView;
		this.dialog = dialog;
		this.callback = callback;
	}

	@Override
	public final void onClick(View view) {
		DialogActionHelper.confirm(this.helper, this.textView, this.dialog, this.callback, view);
	}
}
