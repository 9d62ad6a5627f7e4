/*
 * Lists the saved logins in a JListView and rebuilds the whole list from Password.getList on every
 * load. onCreate wires the click listener first and then calls loadPasswords. Tapping a row shows
 * its host, user and password in a message dialog. Tapping a row's DELETE child asks for
 * confirmation, deletes by the row's "id" and reloads the list.
 */
package app.screens;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.ralrelor.entity.Password;
import com.valretro.common.proxy.ActivityLauncher;
import com.valretro.juicer.view.JListView;

import app.browser.handlers.BlankProxyActivity;
import app.util.DateFormats;
import app.util.DialogHelper;
import resources.LayoutRes;
import resources.ViewIds;

/**
 * The saved logins (com.ralrelor.entity.Password): a tap shows one, its delete button removes it
 * after a confirm.
 */
public final class PasswordManagerActivity extends BlankProxyActivity {

    /**
     * Set in onCreate before the first load; loadPasswords and the delete callback depend on it
     * being assigned.
     */
    private JListView listView;

    public static void launch(Context context) {
        context.startActivity(ActivityLauncher.createIntent(context, PasswordManagerActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_password_manager);

        listView = findViewById(ViewIds.list);
        listView.setEmptyView(getView(ViewIds.emptyView));
        listView.setOnListClickListener(new JListView.OnListClickListener() {
            @Override
            public void onItemClick(View view, JSONObject item, int position) {
                DialogHelper.showMessage(getActivity(), "Site\n" + item.getString("host")
                        + "\n\nUser\n" + item.getString("username")
                        + "\n\nPassword\n" + item.getString("password"));
            }

            @Override
            public void onChildClick(View view, JSONObject item, int position) {
                if (view.getId() == ViewIds.DELETE) {
                    // Nothing is deleted unless the user confirms; after a delete the list is
                    // rebuilt from storage instead of removing the single row.
                    DialogHelper.showConfirm(getActivity(), "Delete this password?", confirmed -> {
                        if (confirmed) {
                            Password.delete(item.getLongValue("id"));
                            loadPasswords();
                        }
                    });
                }
            }
        });

        loadPasswords();
    }

    private void loadPasswords() {
        listView.getAdapter().clear(false);
        for (Password p : Password.getList()) {
            // Each Password is round-tripped through fastjson, so the row holds its serialized
            // fields, the keys the click handlers read ("host", "username", "password", "id"),
            // plus a formatted "time".
            JSONObject o = JSON.parseObject(JSON.toJSONString(p));
            o.put("time", DateFormats.format(p.updateTime, "yyyy-MM-dd HH:mm"));
            listView.addItem(o, LayoutRes.item_password, false);
        }
        // One notify after the loop refreshes the view once for all added rows.
        listView.getAdapter().notifyDataSetChanged();
    }
}
