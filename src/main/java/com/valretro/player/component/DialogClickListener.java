/*
 * Click listener that passes its captured dialog and the clicked view to
 * DialogActionHelper.dismissDialog.
 */
package com.valretro.player.component;

import android.app.Dialog;
import android.view.View;

public final class DialogClickListener implements View.OnClickListener {
	public final Dialog dialog;

	public DialogClickListener(Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		DialogActionHelper.dismissDialog(this.dialog, view);
	}
}
