/*
 * Shows and edits the per-site blocking flags for the site given in the "site" extra. onCreate
 * loads the SiteSetting into a label and two switches. Each switch then writes its new state
 * straight to storage through SiteSetting on every toggle, and elementRules opens the element
 * selector list for the same site.
 */
package app.screens;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.valretro.common.proxy.ActivityLauncher;
import com.ralrelor.entity.SiteSetting;

import app.browser.handlers.BlankProxyActivity;
import resources.LayoutRes;
import resources.ViewIds;

public final class SiteSettingActivity extends BlankProxyActivity {
    private String site;
    private TextView siteView;
    private SwitchCompat appSwitch;
    private SwitchCompat tabSwitch;

    /**
     * The flags are stored as ints; a switch shows checked only for the value 1.
     */
    private void loadSetting() {
        SiteSetting setting = SiteSetting.getSiteSetting(site);
        siteView.setText(setting.site);
        appSwitch.setChecked(setting.blockOpenApp == 1);
        tabSwitch.setChecked(setting.blockOpenTab == 1);
    }

    public static void start(Context context, String site) {
        Intent intent = ActivityLauncher.createIntent(context, SiteSettingActivity.class);
        intent.putExtra("site", site);
        context.startActivity(intent);
    }

    /**
     * Passes the site string unchanged as the host for ElementSelectorActivity.
     */
    public void elementRules(View v) {
        ElementSelectorActivity.start(getActivity(), site);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.SITE_SETTING);
        site = getIntent().getStringExtra("site");

        siteView = getView(ViewIds.SITE, TextView.class);
        appSwitch = getView(ViewIds.BLOCK_OPEN_APP, SwitchCompat.class);
        tabSwitch = getView(ViewIds.BLOCK_OPEN_TAB, SwitchCompat.class);

        // Loading happens before the listeners are attached, so the initial setChecked calls do
        // not write back to SiteSetting.
        loadSetting();

        // app
        appSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SiteSetting.setBlockOpenApp(site, isChecked);
            }
        });

        // tab
        tabSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SiteSetting.setBlockOpenTab(site, isChecked);
            }
        });
    }
}
