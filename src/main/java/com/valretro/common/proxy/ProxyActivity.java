package com.valretro.common.proxy;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import app.activity.ActivityCaller;
import base.ComponentHelper;

/**
 * The one activity that hosts every {@link ActivityLauncher} screen: it creates the class named
 * in the intent and forwards lifecycle, back and the layouts' android:onClick to it. Results of
 * launchForResult go to the contracts the screen passes in.
 */
public class ProxyActivity extends ActivityCaller {

    private static final String TAG = "ProxyActivity";

    private ActivityLauncher target;

    /** The hosted screen, or null when the intent named none that could be created. */
    public ActivityLauncher getTarget() {
        return target;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // android:onClick methods are looked up on the target, so the factory must precede AppCompat's
        ComponentHelper.from(this).setup();
        super.onCreate(savedInstanceState);
        target = createTarget(getIntent());
        if (target == null) {
            finish();
            return;
        }
        target.attach(this);
        target.onCreate(savedInstanceState);
    }

    private static ActivityLauncher createTarget(Intent intent) {
        String className = intent == null ? null : intent.getStringExtra(ActivityLauncher.EXTRA_TARGET_CLASS);
        if (className == null) {
            Log.e(TAG, "no target class in intent");
            return null;
        }
        try {
            return Class.forName(className).asSubclass(ActivityLauncher.class)
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            Log.e(TAG, "cannot create " + className, e);
            return null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (target != null) target.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (target != null) target.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (target == null || target.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
