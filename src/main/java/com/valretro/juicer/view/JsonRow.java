package com.valretro.juicer.view;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson2.JSONObject;
import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

/**
 * One inflated row of a JListView / JRecyclerView and the rule that binds a JSON object to it.
 *
 * Binding rule: for each key of the row's JSON, the view in the row whose id entry name equals
 * the key (e.g. key "title" and android:id="@+id/title") gets the value:
 * - CompoundButton (CheckBox, Switch, RadioButton): checked = the value read as a boolean;
 * - any other view given a Boolean: shown (VISIBLE) when true, GONE when false;
 * - TextView: the value as text (null shows "");
 * - ImageView: a number is a drawable resource id, a non-empty string a URL/path loaded with
 *   Glide, anything else clears the image.
 * Keys without a view and views without a key are left alone; each bind starts from the row's
 * inflated state, so recycled rows show nothing of their previous data.
 *
 * Clicks: the row reports onItemClick / onItemLongClick. Clickable views with an id inside the
 * row (buttons, or android:clickable="true") report onChildClick with the clicked view; a
 * clickable CompoundButton first stores its new checked state in the JSON under its id name.
 */
final class JsonRow {
    final View root;
    JListView.Item item;
    int position;

    private final Map<String, View> views = new HashMap<>();
    /** Inflated state of each view a bind has touched: visibility, then text/checked/drawable. */
    private final Map<View, Object[]> inflated = new HashMap<>();
    private final Set<View> glideTargets = new HashSet<>();

    JsonRow(View root, Supplier<JListView.OnListClickListener> listener) {
        this.root = root;
        collect(root, root.getResources(), listener);
    }

    private void collect(View view, Resources res, Supplier<JListView.OnListClickListener> listener) {
        int id = view.getId();
        if (id != View.NO_ID) {
            String name = null;
            try {
                name = res.getResourceEntryName(id);
            } catch (Resources.NotFoundException ignored) {
                // generated ids have no name
            }
            if (name != null) {
                views.put(name, view);
                if (view != root && view.isClickable() && !(view instanceof AdapterView)) {
                    final String key = name;
                    view.setOnClickListener(v -> onChildClick(v, key, listener.get()));
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), res, listener);
            }
        }
    }

    private void onChildClick(View v, String key, JListView.OnListClickListener listener) {
        if (item == null) {
            return;
        }
        if (v instanceof CompoundButton) {
            item.data.put(key, ((CompoundButton) v).isChecked());
        }
        if (listener != null) {
            listener.onChildClick(v, item.data, position);
        }
    }

    void bind(JListView.Item item, int position) {
        this.item = item;
        this.position = position;
        for (Map.Entry<View, Object[]> e : inflated.entrySet()) {
            restore(e.getKey(), e.getValue());
        }
        JSONObject data = item.data;
        for (String key : data.keySet()) {
            View view = views.get(key);
            if (view == null) {
                continue;
            }
            if (!inflated.containsKey(view)) {
                inflated.put(view, save(view));
            }
            apply(view, key, data);
        }
    }

    private void apply(View view, String key, JSONObject data) {
        Object value = data.get(key);
        if (view instanceof CompoundButton) {
            ((CompoundButton) view).setChecked(data.getBooleanValue(key));
        } else if (value instanceof Boolean) {
            view.setVisibility((Boolean) value ? View.VISIBLE : View.GONE);
        } else if (view instanceof TextView) {
            ((TextView) view).setText(value == null ? "" : value.toString());
        } else if (view instanceof ImageView) {
            ImageView image = (ImageView) view;
            if (value instanceof Number) {
                image.setImageResource(((Number) value).intValue());
            } else if (value instanceof String && !((String) value).isEmpty()) {
                glideTargets.add(image);
                Glide.with(image).load((String) value).into(image);
            } else {
                image.setImageDrawable(null);
            }
        }
    }

    private static Object[] save(View view) {
        Object state = null;
        if (view instanceof CompoundButton) {
            state = ((CompoundButton) view).isChecked();
        } else if (view instanceof TextView) {
            state = ((TextView) view).getText();
        } else if (view instanceof ImageView) {
            state = ((ImageView) view).getDrawable();
        }
        return new Object[]{view.getVisibility(), state};
    }

    private void restore(View view, Object[] saved) {
        view.setVisibility((Integer) saved[0]);
        if (view instanceof CompoundButton) {
            ((CompoundButton) view).setChecked((Boolean) saved[1]);
        } else if (view instanceof TextView) {
            ((TextView) view).setText((CharSequence) saved[1]);
        } else if (view instanceof ImageView) {
            if (glideTargets.remove(view)) {
                Glide.with(view).clear(view);
            }
            ((ImageView) view).setImageDrawable((Drawable) saved[1]);
        }
    }
}
