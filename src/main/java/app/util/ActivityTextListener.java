/*
 * Click handler that passes its activity, its fixed text and the clicked view to
 * DialogHelper.onCopyClicked on every click.
 */
package app.util;

import android.app.Activity;
import android.view.View;

public final class ActivityTextListener implements View.OnClickListener {
	public final Activity activity;
	public final String text;
	
	public ActivityTextListener( Activity activity, String text ) {
		this.activity = activity;
		this.text = text;
	}
	
	@Override
	public final void onClick( View view ) {
		DialogHelper.onCopyClicked( activity, text, view );
	}
}
