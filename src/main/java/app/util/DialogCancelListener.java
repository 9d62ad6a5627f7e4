package app.util;

import android.app.Dialog;
import android.view.View;

/**
 * Click handler that passes its dialog to DialogHelper.dismissSafely.
 */
public final class DialogCancelListener implements View.OnClickListener {
	public final Dialog dialog;
	
	public DialogCancelListener( Dialog dialog ) {
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick( View view ) {
		DialogHelper.dismissSafely( dialog );
	}
}
