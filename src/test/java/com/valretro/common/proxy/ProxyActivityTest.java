package com.valretro.common.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralrelor.browser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.screens.ProPromoActivity;

/** A real screen hosted by ProxyActivity: created from the intent, gets its android:onClick and back. */
@RunWith(RobolectricTestRunner.class)
public class ProxyActivityTest {

    @Test
    public void hostsScreenWithClicksAndBack() {
        ProxyActivity activity = Screens.start(ProPromoActivity.class);

        assertTrue(activity.getTarget() instanceof ProPromoActivity);

        // android:onClick="goToPlay" in the screen's layout reaches ProPromoActivity.goToPlay(View): the store page
        activity.findViewById(R.id.go_to_play).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().endsWith("details?id=com.valretro.vfat.pro"));

        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
