package app.util;

import android.app.Dialog;
import android.view.View;

/**
 * Click handler that passes its dialog to DialogHelper.dismissSafely.
 */
public final class DialogDismissListener implements View.OnClickListener {
	public final Dialog dialog;
	
	public DialogDismissListener( Dialog dialog ) {
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick( View view ) {
		DialogHelper.dismissSafely( dialog );
	}
}
