/*
 * Click handler that passes its dialog, its JListView, its raw Consumer callback and the clicked
 * view to DialogHelper.forwardSelectionConfirm each time it fires.
 */
package app.util;

import android.app.Dialog;
import android.view.View;

import com.valretro.juicer.view.JListView;

import java.util.function.Consumer;

public final class ListSelectionListener implements View.OnClickListener {
	public final Dialog dialog;
	public final JListView listView;
	public final Consumer callback;
	
	public ListSelectionListener( Dialog dialog, JListView listView, Consumer callback ) {
		this.dialog = dialog;
		this.listView = listView;
		this.callback = callback;
	}
	
	@Override
	public final void onClick( View view ) {
		DialogHelper.forwardSelectionConfirm( dialog, listView, callback, view );
	}
}
