/*
 * Lists adblock rules of the type held in ruleType, shows a rule's details on tap, and deletes one
 * rule or all user rules after confirmation. loadRules is the single refresh point: the sort menu
 * switches ruleType and reloads, and each delete reloads after writing through AdblockRule. Row
 * deletion goes through ConfirmConsumer, which calls back into ItemListener.deleteRuleIfConfirmed
 * with the dialog's answer.
 */
package app.screens;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.valretro.common.proxy.ActivityLauncher;
import com.valretro.juicer.view.JListView;
import com.ralrelor.entity.AdblockRule;

import org.apache.commons.lang3.StringUtils;

import app.browser.handlers.BlankProxyActivity;
import app.util.DialogHelper;
import app.util.UriUtils;
import resources.LayoutRes;
import resources.ViewIds;

public final class RuleListActivity extends BlankProxyActivity {
    private JListView listView;
    /**
     * Chooses which rules getUserRules returns. showSubscribedRules sets it to 1 and showUserRules
     * sets it to 2.
     */
    private int ruleType = 2;

    private void loadRules() {
        listView.getAdapter().clear(false);
        StringBuilder sb = new StringBuilder();
        JSONArray jsonArray = new JSONArray();
        for (AdblockRule rule : AdblockRule.getUserRules(ruleType)) {
            JSONObject item = new JSONObject();
            item.put("id", rule.getId());
            item.put("domain", "add from " + UriUtils.parseUri(rule.pageUrl).getHost());
            item.put("pageUrl", rule.pageUrl);
            item.put("pageTitle", StringUtils.equals(rule.pageTitle, rule.pageUrl) ? "unknown" : rule.pageTitle);
            item.put("rule", rule.rule);
            jsonArray.add(item);
            sb.append(rule.rule);
            sb.append("\n");
        }
        this.listView.addItems(jsonArray, LayoutRes.RULE_ITEM, true);
        Log.d("aa", sb.toString());
    }

    /**
     * Clears user rules whatever ruleType is, then reloads the selected type. A null answer would
     * throw on unboxing.
     */
    private void clearUserRules(Boolean confirmed) {
        if (confirmed) {
            AdblockRule.clearUserRule(RuleListActivity.this.getContext());
            RuleListActivity.this.loadRules();
        }
    }

    private void showSubscribedRules() {
        ruleType = 1;
        loadRules();
    }

    private void showUserRules() {
        ruleType = 2;
        loadRules();
    }

    static void refreshList(RuleListActivity a) { a.loadRules(); }

    static void showUserRules(RuleListActivity a) { a.showUserRules(); }

    static void clearConfirmed(RuleListActivity a, Boolean confirmed) { a.clearUserRules(confirmed); }

    public static void start(Context context) {
        Intent intent = ActivityLauncher.createIntent(context, RuleListActivity.class);
        context.startActivity(intent);
    }

    public void clearAll(View v) {
        DialogHelper.showConfirm(getActivity(), "Delete all block rules?", this::clearUserRules);
    }

    public void defaultRules(View v) {
        AdblockRulesActivity.launch(getActivity());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.RULE_LIST);

        listView = getView(ViewIds.LIST, JListView.class);
        listView.setOnListClickListener(new ItemListener(this));

        loadRules();
    }

    /**
     * The first entry loads rule type 1 and the second loads type 2; each choice reloads the list.
     */
    public void sort(View v) {
        DialogHelper.PopupMenuBuilder menu =
                DialogHelper.createPopupMenu(getActivity(), v);

        menu.addItem("Name Ascending", this::showSubscribedRules);

        menu.addItem("Date Descending", this::showUserRules);

        menu.show();
    }

    static class ItemListener extends JListView.OnListClickListener {
        final RuleListActivity owner;

        ItemListener(RuleListActivity owner) {
            this.owner = owner;
        }

        /**
         * Static entry used by ConfirmConsumer; it forwards the dialog answer to the private
         * deleteRule.
         */
        public static void deleteRuleIfConfirmed(ItemListener listener, JSONObject item, Boolean execute) {
            listener.deleteRule(item, execute);
        }

        private void deleteRule(JSONObject item, Boolean execute) {
            if (execute) {
                // Deletes by the "id" stored when the row was built; getLongValue yields 0 if the
                // key is missing.
                AdblockRule.deleteUserRule(this.owner.getContext(), item.getLongValue("id"));
                this.owner.loadRules();
            }
        }

        @Override
        public void onItemClick(View v, JSONObject item, int position) {
            String ruleText = item.getString("rule");
            String pageTitle = item.getString("pageTitle");
            String pageUrl = item.getString("pageUrl");

            // Builds three titled blocks separated by blank lines: Rule with the rule text, then
            // Title with the title, then Page with the URL.
            StringBuilder detail = new StringBuilder();
            detail.append("Rule\n");
            detail.append(ruleText);
            detail.append("\n\nTitle\n");
            detail.append(pageTitle);
            detail.append("\n\nPage\n");
            detail.append(pageUrl);

            DialogHelper.showMessage(this.owner.getActivity(), detail.toString());
        }

        @Override
        public void onChildClick(View view, JSONObject item, int position) {
            // Only the delete child view reacts; clicks on other child views are ignored.
            if (view.getId() == ViewIds.DELETE) {
                DialogHelper.showConfirm(this.owner.getActivity(), "Delete this rule?", new ConfirmConsumer(this, item));
            }
        }
    }
}
