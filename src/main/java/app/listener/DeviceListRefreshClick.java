/*
 * Binds one DeviceListView at construction, so the shared static handler always acts on that list
 * and no other.
 */
package app.listener;

import android.view.View;

import com.ralrelor.component.DeviceListView;

/**
 * Routes clicks to DeviceListView.invokeRefresh. DeviceListManageClick routes to invokeManage instead.
 */
public final class DeviceListRefreshClick implements View.OnClickListener {
    /**
     * Final, so the target list cannot change after construction.
     */
    public final DeviceListView deviceListView;

    public DeviceListRefreshClick(DeviceListView deviceListView) {
        this.deviceListView = deviceListView;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view is passed along with the captured list.
        DeviceListView.invokeRefresh(deviceListView, view);
    }
}
