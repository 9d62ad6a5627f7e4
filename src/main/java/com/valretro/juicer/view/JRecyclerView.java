package com.valretro.juicer.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson2.JSONArray;

/**
 * A vertical RecyclerView of JSON rows, bound like JListView's rows.
 */
public class JRecyclerView extends RecyclerView {

    /** JListView's click listener under this class's name. */
    public abstract static class OnListClickListener extends JListView.OnListClickListener {
    }

    private final JRecyclerAdapter adapter = new JRecyclerAdapter();

    public JRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(adapter);
    }

    @Override
    public JRecyclerAdapter getAdapter() {
        return adapter;
    }

    public void setOnListClickListener(JListView.OnListClickListener listener) {
        adapter.listener = listener;
    }

    /** Replaces all rows with the array's objects. */
    public void setData(JSONArray array, int layout, boolean notify) {
        adapter.setData(array, layout, notify);
    }
}
