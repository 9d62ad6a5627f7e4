package com.valretro.juicer.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.ralrelor.browser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import resources.LayoutRes;

/** Rows made from JSON show their values in the views named by the keys; a row tap hands back its JSON. */
@RunWith(RobolectricTestRunner.class)
public class JListViewTest {
    @Test
    public void rowsBindJsonByIdNameAndClicksCarryTheRow() {
        JListView list = new JListView(RuntimeEnvironment.getApplication(), null);
        JSONArray rows = new JSONArray();
        rows.add(JSONObject.of("title", "English"));
        rows.add(JSONObject.of("title", "Deutsch"));
        list.setData(rows, LayoutRes.item_language, true);
        JSONObject[] clicked = new JSONObject[1];
        int[] clickedAt = {-1};
        list.setOnListClickListener(new JListView.ListClickListener() {
            @Override
            public void onListClick(View view, JSONObject data, int position) {
                clicked[0] = data;
                clickedAt[0] = position;
            }
        });

        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        assertEquals(2, list.getChildCount());
        assertEquals("English", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("Deutsch", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());

        list.performItemClick(list.getChildAt(1), 1, 1);
        assertSame(rows.get(1), clicked[0]);
        assertEquals(1, clickedAt[0]);
    }
}
