/*
 * Lists, adds, edits and deletes the element-selector blocks stored for one host, taken from the
 * "host" extra set by start. onCreate binds the list and its click listener, then loadDomBlocks
 * fills rows from DomBlock.getDomBlockList(host). Each change path (AddCallback, EditCallback and
 * the popup's Delete) first writes through DomBlock and then calls loadDomBlocks, so the list is
 * rebuilt from storage after every change.
 */
package app.screens;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.valretro.common.proxy.ActivityLauncher;
import com.valretro.juicer.view.JListView;
import com.ralrelor.entity.DomBlock;

import app.browser.handlers.BlankProxyActivity;
import app.listener.BaseApplication;
import app.util.DateFormats;
import app.util.DialogHelper;
import resources.LayoutRes;
import resources.ViewIds;

public final class ElementSelectorActivity extends BlankProxyActivity {
    private String host;
    private JListView listView;

    /**
     * Clearing and adding both pass false, so a single notifyDataSetChanged at the end redraws the
     * list once. Each entity is turned into a JSONObject by a JSON string round-trip, then gets a
     * "time" field in yyyy-MM-dd HH:mm form.
     */
    private void loadDomBlocks() {
        listView.getAdapter().clear(false);
        for (DomBlock block : DomBlock.getDomBlockList(host)) {
            JSONObject item = JSON.parseObject(JSON.toJSONString(block));
            item.put("time", DateFormats.format(block.createTime, "yyyy-MM-dd HH:mm"));
            listView.addItem(item, LayoutRes.DOM_BLOCK_ITEM, false);
        }
        listView.getAdapter().notifyDataSetChanged();
    }

    private void showAddDialog() {
        DialogHelper.showInputDialog(getActivity(), "Document element selector", null, new AddCallback(this));
    }

    /**
     * Static bridge that lets other classes in the package reload the given activity's list.
     */
    static void refreshBlocks(ElementSelectorActivity a) { a.loadDomBlocks(); }

    public static void start(Context context, String host) {
        Intent intent = ActivityLauncher.createIntent(context, ElementSelectorActivity.class);
        intent.putExtra("host", host);
        context.startActivity(intent);
    }

    /**
     * Click handler for the add button; the add dialog is handed to runIfPro rather than shown
     * directly.
     */
    public void addRule(View v) {
        BaseApplication.getInstance(getContext()).runIfPro(new Runnable() {
            @Override
            public void run() {
                showAddDialog();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.ELEMENT_SELECTOR);
        // host must be set before loadDomBlocks and any AddCallback run, because both read it.
        host = getIntent().getStringExtra("host");
        getView(ViewIds.HEADER, TextView.class)
                .setText("element selector for host " + host);

        listView = findViewById(ViewIds.LIST);
        listView.setOnListClickListener(new ItemListener(this));

        loadDomBlocks();
    }

    static class ItemListener extends JListView.OnListClickListener {
        final ElementSelectorActivity activity;

        ItemListener(ElementSelectorActivity activity) {
            this.activity = activity;
        }

        static void deleteById(ItemListener l, long id) { l.deleteDomBlock(id); }

        static void editSelector(ItemListener l, JSONObject item, long id) { l.editSelector(item, id); }

        private void editSelector(JSONObject item, long id) {
            // The dialog opens prefilled with the row's current selector; the id captured in
            // EditCallback decides which stored block is updated.
            DialogHelper.showInputDialog(activity.getActivity(), "Docuemnt element selector", item.getString("selector"), new EditCallback(this, id));
        }

        private void deleteDomBlock(long id) {
            DomBlock.deleteDomBlock(id);
            activity.loadDomBlocks();
        }

        /**
         * Plain row taps do nothing; actions come only from the child-view popup.
         */
        @Override
        public void onItemClick(View view, JSONObject item, int position) {

        }

        @Override
        public void onChildClick(View view, JSONObject item, int position) {
            final long id = item.getLongValue("id");
            DialogHelper.PopupMenuBuilder menu =
                    DialogHelper.createPopupMenu(activity.getActivity(), view);

            menu.addItem("Edit Selector", () -> editSelector(item, id));

            menu.addItem("Delete", () -> deleteDomBlock(id));

            menu.show();
        }

        static class EditCallback extends DialogHelper.InputCallback {

            final ItemListener listener;
            final long id;

            public EditCallback(ItemListener listener, long id) {
                this.listener = listener;
                this.id = id;
            }

            /**
             * A cancelled dialog changes nothing; on confirm the selector is stored as entered and
             * the list reloads.
             */
            @Override
            public void onResult(boolean isConfirmed, String selector) {
                if (isConfirmed) {
                    DomBlock.updateSelector(id, selector);
                    listener.activity.loadDomBlocks();
                }
            }
        }

    }

    static class AddCallback extends DialogHelper.InputCallback {

        final ElementSelectorActivity activity;

        AddCallback(ElementSelectorActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResult(boolean isConfirmed, String selector) {
            // Adds the block under the activity's current host, only on confirm.
            if (isConfirmed) {
                DomBlock.addDomBlock(activity.host, selector);
                activity.loadDomBlocks();
            }
        }
    }
}
