/*
 * Click handler that hands its activity, dialog, input callback and text field, together with the
 * clicked view, to DialogHelper.forwardInputCancel.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

public final class ActivityConfirmListener implements View.OnClickListener {
	public final Activity activity;
	public final Dialog dialog;
	public final DialogHelper.InputCallback callback;
	public final EditText editText;
	
	public ActivityConfirmListener( Activity activity, Dialog dialog, DialogHelper.InputCallback callback, EditText editText ) {
		this.activity = activity;
		this.dialog = dialog;
		this.callback = callback;
		this.editText = editText;
	}
	
	@Override
	public final void onClick( View view ) {
		// The fields are final, so every click passes the same objects.
		DialogHelper.forwardInputCancel( activity, dialog, callback, editText, view );
	}
}
