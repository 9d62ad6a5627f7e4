/*
 * Shows a list of social entries loaded from a server. onCreate sets the layout, finds the
 * JListView, attaches a click listener and then requests the data. The response's "socialArray"
 * fills the list with the socialItem layout, and load-more is switched off first. A click on an
 * item's open or external button reads that item's "url". The open button passes it to UrlOpener,
 * and the external button passes it to AndroidVersion.openUrl.
 */
package app.screens;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson2.JSONObject;
import com.valretro.juicer.view.JListView;

import app.browser.handlers.ApiClient;
import app.browser.handlers.BlankProxyActivity;
import app.request.RequestOptions;
import app.request.ResponseCallback;
import resources.LayoutRes;
import resources.ViewIds;
import app.util.AndroidVersion;

import com.valretro.common.proxy.ActivityLauncher;

public final class SocialActivity extends BlankProxyActivity {

    private JListView listView;

    public static void start(Context context) {
        Intent intent = ActivityLauncher.createIntent(context, SocialActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(LayoutRes.social);

        listView = getView(ViewIds.socialList, JListView.class);

        listView.setOnListClickListener(new JListView.OnListClickListener() {
            @Override
            public void onItemClick(View view, JSONObject item, int position) {
            }

            @Override
            public void onItemChildClick(View view, JSONObject item, int position) {
                int id = view.getId();

                // Child views other than the two buttons fall through and are ignored.
                if (id == ViewIds.openButton) {
                    UrlOpener.open(getActivity(), item.getString("url"));
                } else if (id == ViewIds.externalButton) {
                    AndroidVersion.openUrl(getActivity(), item.getString("url"));
                }
            }
        });

        // The listener is attached before the request, so rows can be clicked as soon as they
        // appear.
        loadSocialInfo();
    }

    private void loadSocialInfo() {
        RequestOptions options = new RequestOptions();
        // Caching is enabled only on this request's options.
        options.cacheEnabled = true;
        // No request body is sent, so null is passed as the payload.
        ApiClient.post(getActivity(), "https://api.vendor.example/ralrelor/core/socialInfo/v1", null, options, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result, int code) {
                // Load-more is disabled before the data is set, so the adapter never asks for a
                // further page of this list.
                listView.getAdapter().setLoadMoreEnabled(false);
                listView.setData(result.getJSONArray("socialArray"), LayoutRes.socialItem, true);
            }
        });
    }
}
