package com.valretro.common.proxy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * A screen that is not an Activity itself: ProxyActivity creates it from the class named in the
 * intent (see {@link #createIntent}), forwards its lifecycle, back key and the layout's
 * android:onClick methods (public void name(View)) to it.
 */
public class ActivityLauncher {

    /** Intent extra naming the hosted class. */
    public static final String EXTRA_TARGET_CLASS = "com.valretro.common.proxy.TARGET_CLASS";

    private ProxyActivity activity;

    /** An intent that opens ProxyActivity hosting the given screen. */
    public static Intent createIntent(Context context, Class<? extends ActivityLauncher> target) {
        Intent intent = new Intent(context, ProxyActivity.class);
        intent.putExtra(EXTRA_TARGET_CLASS, target.getName());
        return intent;
    }

    final void attach(ProxyActivity activity) {
        this.activity = activity;
    }

    protected void onCreate(Bundle savedInstanceState) {
    }

    protected void onResume() {
    }

    protected void onDestroy() {
    }

    /**
     * Called on the back key. Returning true lets the activity go back (finish); false means the
     * screen handled it.
     */
    public boolean onBackPressed() {
        return true;
    }

    public ProxyActivity getActivity() {
        return activity;
    }

    public Context getContext() {
        return activity;
    }

    public Intent getIntent() {
        return activity.getIntent();
    }

    public void setContentView(int layoutId) {
        activity.setContentView(layoutId);
    }

    public void setContentView(View view) {
        activity.setContentView(view);
    }

    public <T extends View> T findViewById(int id) {
        return activity.findViewById(id);
    }

    public View getView(int id) {
        return activity.findViewById(id);
    }

    public <T> T getView(int id, Class<T> type) {
        return type.cast(activity.findViewById(id));
    }

    public String getString(int resId) {
        return activity.getString(resId);
    }

    public void finish() {
        activity.finish();
    }
}
