/*
 * ActivityCaller subclass whose onCreate only runs the superclass setup.
 */
package app.listener;

import android.os.Bundle;

import app.activity.ActivityCaller;

public class MainActivityHost extends ActivityCaller {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

    }
}
