package app.util;

import android.app.Dialog;
import android.view.View;

/**
 * OK handler that passes its dialog to DialogHelper.dismissSafely.
 */
public final class DialogOkListener implements View.OnClickListener {
	public final Dialog dialog;
	
	public DialogOkListener( Dialog dialog ) {
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick( View view ) {
		DialogHelper.dismissSafely( dialog );
	}
}
