/*
 * Card listing the user's push client devices, fetched through ApiClient from a fixed endpoint.
 * The list loads once at construction without a dialog, and again with a dialog on refresh. Before
 * being shown, each entry gets an icon for its systemType, and the card is hidden when the list is
 * empty. Tapping an entry passes its id to the listener from setOnSendListener, while the manage
 * button opens a configured page in MainActivity.
 */
package com.ralrelor.component;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.cardview.widget.CardView;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.valretro.juicer.view.JRecyclerAdapter;
import com.valretro.juicer.view.JRecyclerView;

import java.util.function.Consumer;

import app.browser.handlers.ApiClient;
import app.browser.handlers.ScriptConfig;
import app.request.RequestOptions;
import app.request.ResponseCallback;
import resources.IconRes;
import resources.LayoutRes;
import resources.ViewIds;

public class DeviceListView extends FrameLayout {
    private CardView cardView;
    private JRecyclerView listView;
    /**
     * Null until setOnSendListener is called; an item tap before that throws a
     * NullPointerException.
     */
    private Consumer<String> sendListener;

    public DeviceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Edit-mode previews skip inflation and the network load.
        if (isInEditMode())
            return;

        // 加载布局
        View child = LayoutInflater.from(context).inflate(LayoutRes.layoutDeviceList,null);
        addView(child);
        cardView = child.findViewById(ViewIds.resDeviceCard);
        listView = child.findViewById(ViewIds.resDeviceList);

        child.findViewById(ViewIds.resManage).setOnClickListener(this::onManageClick);
        child.findViewById(ViewIds.resRefresh).setOnClickListener(this::onRefreshClick);

        listView.setOnListClickListener(new JRecyclerView.OnListClickListener() {
            // Taps on child views inside an item are ignored; only whole-item taps count.
            @Override
            public void onChildClick(View view, JSONObject data, int position) {
            }

            @Override
            public void onItemClick(View view, JSONObject data, int position) {
                // The tapped entry's id is what the listener receives.
                sendListener.accept(data.getString("id"));
            }
        });
        // The first load shows no progress dialog.
        loadDevices(false);
    }

    private void loadDevices(boolean showDialog) {
        String url = "https://api.push-service.example/push/v1/client/list";
        RequestOptions options = new RequestOptions();
        options.showDialog = showDialog; // 显示对话框
        // The context must be an Activity for this cast to succeed.
        ApiClient.get((Activity) getContext(), url, null, options, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response, int code) {
                JRecyclerAdapter adapter = listView.getAdapter();
                // All devices arrive in a single response, so paging by load-more is turned off.
                adapter.setLoadMoreEnabled(false);

                // 添加图标
                JSONArray clientArray = response.getJSONArray("clientArray");
                for (int index = 0; index < clientArray.size(); index++) {
                    JSONObject clientItem = clientArray.getJSONObject(index);
                    String systemType = clientItem.getString("systemType");
                    // Types other than the four listed get no icon key; a missing systemType makes
                    // the switch throw a NullPointerException, since Java cannot switch on a null
                    // string.
                    switch (systemType) {
                        case "android":
                            clientItem.put("icon", IconRes.iconAndroid);
                            break;
                        case "ios":
                            clientItem.put("icon", IconRes.iconIos);
                            break;
                        case "web":
                            clientItem.put("icon", IconRes.iconWeb);
                            break;
                        case "tv":
                            clientItem.put("icon", IconRes.iconTv);
                            break;
                    }
                }

                // 更新列表
                listView.setData(clientArray, LayoutRes.layoutDeviceItem, true);
                // For example, an empty array hides the whole card and three entries show it.
                cardView.setVisibility(clientArray.isEmpty() ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * Static forwarders that let callers outside the class reach the private click handlers.
     */
    public static void invokeRefresh(DeviceListView view, View v) { view.onRefreshClick(v); }

    public static void invokeManage(DeviceListView view, View v) { view.onManageClick(v); }

    private void onRefreshClick(View v){
        // A manual refresh shows the progress dialog, unlike the first load.
        loadDevices(true);
    }

    private void onManageClick(View v){
        // The manage page URL comes from the script config and opens in MainActivity with both
        // flags false.
        String url = ScriptConfig.getManualDevice(getContext());
        MainActivity.openUrl((Activity) getContext(), url,false, false);
    }

    public void setOnSendListener(Consumer<String> listener){
        sendListener = listener;
    }
}
