package com.valretro.common.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.ralrelor.browser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.screens.ProPromoActivity;

/** A real screen hosted by ProxyActivity: created from the intent, gets its android:onClick and back. */
@RunWith(RobolectricTestRunner.class)
public class ProxyActivityTest {

    @Test
    public void hostsScreenWithClicksAndBack() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = ActivityLauncher.createIntent(context, ProPromoActivity.class);
        ProxyActivity activity = Robolectric.buildActivity(ProxyActivity.class, intent).setup().get();

        assertTrue(activity.getTarget() instanceof ProPromoActivity);

        // android:onClick="goToPlay" in the screen's layout reaches ProPromoActivity.goToPlay(View)
        activity.findViewById(R.id.go_to_play).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("id=com.valretro.vfat.pro"));

        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
