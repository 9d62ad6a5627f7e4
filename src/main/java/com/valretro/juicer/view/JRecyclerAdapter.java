package com.valretro.juicer.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson2.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a JRecyclerView: JSON objects bound to their row layouts by the rule of
 * {@link JsonRow}, as in JListView.
 */
public class JRecyclerAdapter extends RecyclerView.Adapter<JRecyclerAdapter.RowHolder> {

    static final class RowHolder extends RecyclerView.ViewHolder {
        final JsonRow row;

        RowHolder(JsonRow row) {
            super(row.root);
            this.row = row;
        }
    }

    private final List<JListView.Item> items = new ArrayList<>();
    JListView.OnListClickListener listener;

    /** No load-more listener is used in the app: nothing pages in, so there is nothing to turn off. */
    public void setLoadMoreEnabled(boolean enabled) {
    }

    void setData(JSONArray array, int layout, boolean notify) {
        items.clear();
        JListView.addItems(items, array, layout);
        if (notify) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** The view type is the row's layout id. */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).layout;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int layout) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        RowHolder holder = new RowHolder(new JsonRow(view, () -> listener));
        view.setOnClickListener(v -> {
            JsonRow row = holder.row;
            if (listener != null && row.item != null) {
                listener.onItemClick(v, row.item.data, row.position);
            }
        });
        view.setOnLongClickListener(v -> {
            JsonRow row = holder.row;
            if (listener == null || row.item == null) {
                return false;
            }
            listener.onItemLongClick(v, row.item.data, row.position);
            return true;
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        holder.row.bind(items.get(position), position);
    }
}
