/*
 * Lets a caller pick a search engine from a list fetched from a remote API and receive the choice
 * as a JSONObject. startActivity launches this screen for a result through ActivityCaller, with a
 * contract that builds the intent, parses the data extra back into JSON and calls the listener
 * only on success. onCreate fills the list via loadRemoteEngines, which clears and refills it when
 * the post succeeds. Tapping a row serializes it into the data extra, sets RESULT_OK and finishes.
 */
package app.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.valretro.common.proxy.ActivityLauncher;
import com.valretro.juicer.view.JListView;

import java.util.function.Consumer;

import app.browser.handlers.ApiClient;
import app.browser.handlers.BlankProxyActivity;
import app.activity.ActivityCaller;
import app.activity.ActivityResultContract;
import app.request.RequestOptions;
import app.request.ResponseCallback;
import resources.LayoutRes;
import resources.ResourceIdsD;

public final class SearchEngineChooserActivity extends BlankProxyActivity {

    private JListView engineList;

    /**
     * The anonymous response callback reaches the private list field through this accessor.
     */
    static JListView engineListOf(SearchEngineChooserActivity activity) {
        return activity.engineList;
    }

    private void loadRemoteEngines() {
        RequestOptions options = new RequestOptions();
        // The post runs without a progress dialog and with the request's cache flag enabled.
        options.showDialog = false;
        options.cacheEnabled = true;
        ApiClient.post(
            getActivity(),
            "https://api.browser.example/app/core/searchEngineList/v1",
            null,
            options,
            new ResponseCallback() {
                @Override
                public void onSuccess(JSONObject json, int code) {
                    // Clearing first means each successful response replaces the rows instead of
                    // appending to them.
                    engineListOf(SearchEngineChooserActivity.this).getAdapter().clear(false);
                    engineListOf(SearchEngineChooserActivity.this).addItems(json.getJSONArray("searchEngineArray"), LayoutRes.searchEngineChooserItem, true);
                }
            }
        );
    }

    public static void startActivity(ActivityCaller caller, final Consumer<JSONObject> listener) {
        caller.launchForResult(new ActivityResultContract<JSONObject>() {
            @Override
            public void onActivityResult(boolean success, JSONObject result) {
                // When success is false the listener is not called at all.
                if (success) {
                    listener.accept(result);
                }
            }

            @Override
            public JSONObject parseResult(int resultCode, Intent intent) {
                // Reverses the serialization done on row tap: the chosen row was stored as a JSON
                // string under the data key.
                return JSON.parseObject(intent.getStringExtra("data"));
            }

            @Override
            public Intent createIntent(Context context) {
                return ActivityLauncher.createIntent(context, SearchEngineChooserActivity.class);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.searchEngineChooserActivity);
        engineList = (JListView) findViewById(ResourceIdsD.listView);
        engineList.setOnListClickListener(new JListView.OnListClickListener() {
            @Override
            public void onListClick(View itemView, JSONObject object, int position) {
                // Hand the chosen engine back to the caller
                Intent data = new Intent();
                // The data key must match the one parseResult reads, or the caller receives a
                // parse of a missing extra.
                data.putExtra("data", object.toJSONString());
                getActivity().setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
        loadRemoteEngines();
    }

}
