package com.ralrelor.browser;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import resources.ResourceIdsD;

/** The app's own resource APK is loaded, and ids that the code uses by number keep their values. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void numericIdsResolveToTheAppsResources() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("res_s0", context.getResources().getResourceEntryName(ResourceIdsD.resS0));
        assertEquals("res_lower_m2", context.getResources().getResourceEntryName(ResourceIdsD.resLowerM2));
        assertEquals("com.ralrelor.browser", context.getPackageName());
    }
}
