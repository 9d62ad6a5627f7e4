/*
 * Binds one DeviceListView at construction, so the shared static handler always acts on that list
 * and no other.
 */
package app.listener;

import android.view.View;

import com.ralrelor.component.DeviceListView;

/**
 * Routes clicks to DeviceListView.invokeManage. DeviceListRefreshClick routes to invokeRefresh instead.
 */
public final class DeviceListManageClick implements View.OnClickListener {
    /**
     * Kept strongly referenced for as long as this listener is held.
     */
    public final DeviceListView deviceListView;

    public DeviceListManageClick(DeviceListView deviceListView) {
        this.deviceListView = deviceListView;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view is passed along with the captured list.
        DeviceListView.invokeManage(deviceListView, view);
    }
}
