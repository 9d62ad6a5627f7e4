package com.ralrelor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import app.util.AndroidVersion;

/** Settings kept across starts, and a merged file handed to another app. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    @Test
    public void languageAndAccountAreKept() {
        Setting.Language chosen = Setting.getLanguages().get(1);
        Setting.setLanguage(chosen);
        assertEquals(chosen.title, Setting.getLanguageName(RuntimeEnvironment.getApplication()));

        // as SignInActivity stores the account
        JSONObject json = new JSONObject();
        json.put("account", "user@example.com");
        json.put("sid", "s-1");
        Setting.setUserInfo(JSON.parseObject(json.toJSONString(), UserInfo.class));
        assertEquals("s-1", Setting.getUserInfo().sid);
        Setting.setUserInfo(null);
        assertNull(Setting.getUserInfo());
    }

    @Test
    public void openFileGoesThroughTheFileProvider() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getExternalFilesDir("Download"), "merged.mp4");
        new FileOutputStream(file).close();

        AndroidVersion.openFile(app, file.getAbsolutePath());

        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", view.getData().getScheme());
        assertEquals("com.ralrelor.browser.fileprovider", view.getData().getAuthority());
        assertEquals("video/mp4", view.getType());
    }
}
