/*
 * Click handler that passes its text field, activity, dialog and input callback, with the clicked
 * view, to DialogHelper.forwardInputConfirm.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

public final class EditTextConfirmListener implements View.OnClickListener {
	public final EditText editText;
	public final Activity activity;
	public final Dialog dialog;
	public final DialogHelper.InputCallback callback;
	
	public EditTextConfirmListener( EditText editText, Activity activity, Dialog dialog, DialogHelper.InputCallback callback ) {
		this.editText = editText;
		this.activity = activity;
		this.dialog = dialog;
		this.callback = callback;
	}
	
	@Override
	public final void onClick( View view ) {
		// The EditText comes first here, unlike the argument order in ActivityConfirmListener.
		DialogHelper.forwardInputConfirm( editText, activity, dialog, callback, view );
	}
}
