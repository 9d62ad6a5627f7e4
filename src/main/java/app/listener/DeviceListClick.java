package app.listener;

import android.view.View;

import com.ralrelor.component.DeviceListView;

/**
 * Routes clicks to DeviceListView.invokeRefresh. DeviceListRefresh routes to invokeManage instead.
 */
public final class DeviceListClick implements View.OnClickListener {
    public final DeviceListView deviceListView;

    public DeviceListClick(DeviceListView deviceListView) {
        this.deviceListView = deviceListView;
    }

    @Override
    public final void onClick(View view) {
        DeviceListView.invokeRefresh(deviceListView, view);
    }
}
