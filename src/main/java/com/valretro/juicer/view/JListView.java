package com.valretro.juicer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A ListView whose rows are JSON objects, each shown with its own row layout. The JSON keys
 * are bound to the row's views by id name (see {@link JsonRow} for the rule); the JSON object
 * passed in is the row's data itself, so changing it and calling notifyDataSetChanged redraws.
 */
public class JListView extends ListView {

    /**
     * Click callbacks of a row, all (row or clicked view, row data, position). onItemClick and
     * onListClick are one event (a tap on the row); onChildClick, onItemChildClick and
     * onItemMenuClick are one event (a tap on a clickable view with an id inside the row).
     * Override whichever name you like.
     */
    public abstract static class OnListClickListener {
        public void onItemClick(View view, JSONObject data, int position) {
            onListClick(view, data, position);
        }

        public void onListClick(View view, JSONObject data, int position) {
        }

        public void onItemLongClick(View view, JSONObject data, int position) {
        }

        public void onChildClick(View view, JSONObject data, int position) {
            onItemChildClick(view, data, position);
        }

        public void onItemChildClick(View view, JSONObject data, int position) {
            onItemMenuClick(view, data, position);
        }

        public void onItemMenuClick(View view, JSONObject data, int position) {
        }
    }

    /** The same listener under its other name. */
    public abstract static class ListClickListener extends OnListClickListener {
    }

    /** One row: its JSON data and its layout. ItemHolder and ListItem name the same type. */
    public static class ListItem {
        public JSONObject data;
        final int layout;

        ListItem(JSONObject data, int layout) {
            this.data = data;
            this.layout = layout;
        }
    }

    /** See {@link ListItem}. */
    public static class ItemHolder extends ListItem {
        ItemHolder(JSONObject data, int layout) {
            super(data, layout);
        }
    }

    /** See {@link ListItem}; every row is an Item. */
    public static class Item extends ItemHolder {
        Item(JSONObject data, int layout) {
            super(data, layout);
        }
    }

    /** The rows of a JListView. */
    public static class JListAdapter extends BaseAdapter {
        /** Recycled view types: one per row layout, the first MAX_TYPES layouts seen. */
        private static final int MAX_TYPES = 12;

        private final JListView listView;
        private final List<Item> items = new ArrayList<>();
        private final Map<Integer, Integer> viewTypes = new HashMap<>();

        JListAdapter(JListView listView) {
            this.listView = listView;
        }

        public List<Item> getItems() {
            return items;
        }

        public void clear(boolean notify) {
            items.clear();
            if (notify) {
                notifyDataSetChanged();
            }
        }

        /** No load-more listener is used in the app: nothing pages in, so there is nothing to turn off. */
        public void setLoadMoreEnabled(boolean enabled) {
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Item getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return MAX_TYPES;
        }

        @Override
        public int getItemViewType(int position) {
            int layout = items.get(position).layout;
            Integer type = viewTypes.get(layout);
            if (type == null) {
                if (viewTypes.size() >= MAX_TYPES) {
                    return IGNORE_ITEM_VIEW_TYPE;
                }
                type = viewTypes.size();
                viewTypes.put(layout, type);
            }
            return type;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Item item = items.get(position);
            Object tag = convertView == null ? null : convertView.getTag();
            JsonRow row = tag instanceof JsonRow ? (JsonRow) tag : null;
            if (row == null || row.item == null || row.item.layout != item.layout) {
                View view = LayoutInflater.from(parent.getContext()).inflate(item.layout, parent, false);
                if (view instanceof ViewGroup) {
                    // buttons in a row must not take the row's focus, or row taps are lost
                    ((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                }
                row = new JsonRow(view, () -> listView.listener);
                view.setTag(row);
            }
            row.bind(item, position);
            return row.root;
        }
    }

    private final JListAdapter adapter;
    private OnListClickListener listener;

    public JListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new JListAdapter(this);
        setAdapter(adapter);
        setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null && position < adapter.getCount()) {
                listener.onItemClick(view, adapter.getItem(position).data, position);
            }
        });
        setOnItemLongClickListener((parent, view, position, id) -> {
            if (listener == null || position >= adapter.getCount()) {
                return false;
            }
            listener.onItemLongClick(view, adapter.getItem(position).data, position);
            return true;
        });
    }

    @Override
    public JListAdapter getAdapter() {
        return adapter;
    }

    public void setOnListClickListener(OnListClickListener listener) {
        this.listener = listener;
    }

    /** Appends one row; data stays the row's own object. */
    public void addItem(JSONObject data, int layout, boolean notify) {
        adapter.items.add(new Item(data, layout));
        if (notify) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Appends one row per JSON object of the array. */
    public void addItems(JSONArray array, int layout, boolean notify) {
        addItems(adapter.items, array, layout);
        if (notify) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Replaces all rows with the array's objects. */
    public void setData(JSONArray array, int layout, boolean notify) {
        adapter.items.clear();
        addItems(array, layout, notify);
    }

    /** Appends a row of the layout for each JSON object of the array (null skipped); JRecyclerAdapter shares it. */
    static void addItems(List<Item> items, JSONArray array, int layout) {
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                JSONObject data = array.getJSONObject(i);
                if (data != null) {
                    items.add(new Item(data, layout));
                }
            }
        }
    }
}
