/*
 * Shows the common ad-block rules as a read-only list. onCreate inflates the layout and finds the
 * list view, then loads the rules text off the main thread through AsyncDialogTask without a
 * progress dialog. The success callback splits the text into lines and turns each rule into one
 * JSON item for the list's rule row layout.
 */
package app.screens;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.valretro.common.proxy.ActivityLauncher;
import com.valretro.juicer.view.JListView;
import com.ralrelor.entity.AdblockRule;

import org.apache.commons.lang3.StringUtils;

import app.browser.handlers.BlankProxyActivity;
import app.util.AsyncDialogTask;
import resources.LayoutRes;
import resources.ResourceIdsD;

/**
 * 广告拦截通用规则
 */
public final class AdblockRulesActivity extends BlankProxyActivity {
    
    /**
     * Assigned in onCreate before the background task starts, so onSuccess can fill it.
     */
    private JListView listView;

    public static void launch(Context context) {
        Intent intent = ActivityLauncher.createIntent(context, AdblockRulesActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activity_adblock_rules);

        // 列表视图
        listView = getView(ResourceIdsD.list_view, JListView.class);

        // 后台载入通用规则，不显示进度对话框
        AsyncDialogTask.TaskOptions options = new AsyncDialogTask.TaskOptions();
        options.showDialog = false;

        AsyncDialogTask.execute(getActivity(), options, new AsyncDialogTask.TaskCallback() {
            @Override
            public Object doInBackground(AsyncDialogTask.TaskRunner runner) {
                return AdblockRule.getCommonRules(AdblockRulesActivity.this.getContext());
            }

            @Override
            public void onSuccess(Object o) {
                String text = (String) o;
                // 每行一条规则，跳过空行和#注释
                JSONArray list = new JSONArray();
                // Each line is a candidate rule. For example, "#ads" and blank lines are skipped,
                // while "example.com" becomes {"url":"example.com"}.
                for (String url : text.split("\n")) {
                    if (StringUtils.isEmpty(url) || url.startsWith("#"))
                        continue;

                    JSONObject object = new JSONObject();
                    object.put("url", url);
                    list.add(object);
                }
                // Load-more is turned off because the whole rule set arrives in one piece, and
                // then the list is filled in a single setData call.
                listView.getAdapter().setLoadMoreEnabled(false);
                listView.setData(list, LayoutRes.item_adblock_rule, true);
            }
        });
    }
}
