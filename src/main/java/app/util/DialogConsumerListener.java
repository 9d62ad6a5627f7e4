/*
 * Click handler that passes its dialog, its raw Consumer callback and the clicked view to
 * DialogHelper.forwardYes.
 */
package app.util;

import android.app.Dialog;
import android.view.View;

import java.util.function.Consumer;

public final class DialogConsumerListener implements View.OnClickListener {
	public final Dialog dialog;
	public final Consumer callback;
	
	public DialogConsumerListener( Dialog dialog, Consumer callback ) {
		this.dialog = dialog;
		this.callback = callback;
	}
	
	@Override
	public final void onClick( View view ) {
		DialogHelper.forwardYes( dialog, callback, view );
	}
}
