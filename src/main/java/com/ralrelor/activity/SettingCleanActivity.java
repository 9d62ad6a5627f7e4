package com.ralrelor.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.alibaba.fastjson2.JSON;
import com.ralrelor.entity.History;
import com.ralrelor.entity.Password;
import com.ralrelor.entity.QuickAccess;
import com.ralrelor.entity.ReadLater;
import com.valretro.common.proxy.ActivityLauncher;
import com.valretro.common.util.KeyValueUtil;

import java.io.File;

import org.apache.commons.io.FileUtils;

import app.browser.handlers.BlankProxyActivity;
import app.util.DialogHelper;
import resources.LayoutRes;
import resources.ViewIds;

/**
 * What to clear when the browser exits: MainActivity's clean dialog starts from these choices and
 * saves what the user ticks there. Each switch here is saved at once; "clean now" clears the
 * chosen data straight away.
 */
public final class SettingCleanActivity extends BlankProxyActivity {

    /** The six kinds of data that can be cleared, kept as JSON in KeyValueUtil. */
    public static class CleanSetting {
        public boolean history = true;
        public boolean cache = true;
        public boolean cookie;
        public boolean password;
        public boolean quickAccess;
        public boolean readLater;

        public static CleanSetting get() {
            String json = KeyValueUtil.getString("cleanSetting", null);
            return json == null ? new CleanSetting() : JSON.parseObject(json, CleanSetting.class);
        }

        /** In the order of the dialog's and this screen's check boxes. */
        public boolean[] toArray() {
            return new boolean[]{history, cache, cookie, password, quickAccess, readLater};
        }

        /** Takes the six choices in toArray's order and saves them. */
        public void set(boolean history, boolean cache, boolean cookie, boolean password, boolean quickAccess, boolean readLater) {
            this.history = history;
            this.cache = cache;
            this.cookie = cookie;
            this.password = password;
            this.quickAccess = quickAccess;
            this.readLater = readLater;
            KeyValueUtil.put("cleanSetting", JSON.toJSONString(this));
        }

        /** Clears the chosen data on a worker thread, then runs done there. */
        public void clean(Context context, Runnable done) {
            new Thread(() -> {
                if (history) {
                    History.clear();
                }
                if (cache) {
                    File[] files = context.getCacheDir().listFiles();
                    for (File file : files == null ? new File[0] : files) {
                        FileUtils.deleteQuietly(file);
                    }
                }
                if (cookie) {
                    CookieManager.getInstance().removeAllCookies(null);
                }
                if (password) {
                    Password.clear();
                }
                if (quickAccess) {
                    QuickAccess.clear();
                }
                if (readLater) {
                    ReadLater.clearReadLater();
                }
                done.run();
            }).start();
        }
    }

    /** The check boxes of this screen and of MainActivity's exit dialog, in toArray's order. */
    public static final int[] IDS = {ViewIds.cleanHistory, ViewIds.cleanCache, ViewIds.cleanCookie,
            ViewIds.cleanPassword, ViewIds.cleanQuickAccess, ViewIds.cleanReadLater};

    private final SwitchCompat[] switches = new SwitchCompat[IDS.length];
    private CleanSetting setting;

    public static void launch(Context context) {
        context.startActivity(ActivityLauncher.createIntent(context, SettingCleanActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_setting_clean);
        setting = CleanSetting.get();
        boolean[] values = setting.toArray();
        for (int i = 0; i < IDS.length; i++) {
            switches[i] = getView(IDS[i], SwitchCompat.class);
            switches[i].setChecked(values[i]);
            switches[i].setOnCheckedChangeListener((v, isChecked) -> saveSwitches());
        }
    }

    private void saveSwitches() {
        setting.set(switches[0].isChecked(), switches[1].isChecked(), switches[2].isChecked(),
                switches[3].isChecked(), switches[4].isChecked(), switches[5].isChecked());
    }

    public void cleanNow(View v) {
        DialogHelper.showConfirm(getActivity(), "Clear the selected data now?", confirmed -> {
            if (confirmed) {
                setting.clean(getContext().getApplicationContext(), () -> getActivity().runOnUiThread(() ->
                        Toast.makeText(getContext(), "clean finish", Toast.LENGTH_SHORT).show()));
            }
        });
    }
}
