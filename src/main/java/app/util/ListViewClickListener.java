/*
 * Click handler that passes its JListView and the clicked view to DialogHelper.onSelectAllChanged.
 */
package app.util;

import android.view.View;

import com.valretro.juicer.view.JListView;

public final class ListViewClickListener implements View.OnClickListener {
	public final JListView listView;
	
	public ListViewClickListener( JListView listView ) {
		this.listView = listView;
	}
	
	@Override
	public final void onClick( View view ) {
		DialogHelper.onSelectAllChanged( listView, view );
	}
}
