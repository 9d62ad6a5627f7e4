/*
 * Guides the user to make this app the default browser. getDefaultBrowserPackage asks
 * PackageManager which activities handle a browsable http VIEW intent. refreshDefaultState runs on
 * every onResume: it closes the screen once that package is this app, and otherwise shows either
 * the set-default or the clear-default layout. setDefault fires the same intent, and clearDefault
 * opens the app settings of the package that was found.
 */
package app.screens;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import app.browser.handlers.BlankProxyActivity;
import app.util.AndroidVersion;
import app.util.UriUtils;
import com.valretro.common.proxy.ActivityLauncher;
import resources.LayoutRes;
import resources.ResourceIdsD;

/** 设置默认浏览器 */
public final class DefaultBrowserActivity extends BlankProxyActivity {
    

    /**
     * Returns a package only when exactly one activity resolves the intent, which is read as a
     * chosen default. With zero or several matches it returns null.
     */
    public static String getDefaultBrowserPackage(Context context) {
        PackageManager manager = context.getPackageManager();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // A fixed http URI is used only so that browser apps match the query. setDefault builds
        // the identical intent.
        intent.setData(UriUtils.parseUri("http://ralrelor/default"));

        List<ResolveInfo> list = manager.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
        if (list.size() == 1) {
            return list.get(0).activityInfo.packageName;
        }
        return null;
    }

    /**
     * Called from onResume, so the state is checked again after the user returns from the system
     * chooser or settings.
     */
    private void refreshDefaultState() {
        String defaultPkg = getDefaultBrowserPackage(getContext());
        // Calling equals on this app's own package name means a null defaultPkg simply compares
        // false.
        if (getContext().getPackageName().equals(defaultPkg)) {
            finish();
            return;
        }
        if (StringUtils.isEmpty(defaultPkg)) {
            getView(ResourceIdsD.clear_default_layout).setVisibility(View.GONE);
            getView(ResourceIdsD.set_default_layout).setVisibility(View.VISIBLE);
        } else {
            getView(ResourceIdsD.clear_default_layout).setVisibility(View.VISIBLE);
            getView(ResourceIdsD.set_default_layout).setVisibility(View.GONE);
        }
    }

    public static void launch(Context context) {
        context.startActivity(ActivityLauncher.createIntent(context, DefaultBrowserActivity.class));
    }

    /**
     * Passes the package found now. The clear button is only visible when refreshDefaultState
     * found a non-empty one.
     */
    public void clearDefault(View view) {
        AndroidVersion.openAppSettings(getContext(), getDefaultBrowserPackage(getContext()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_default_browser);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshDefaultState();
    }

    /**
     * Starts the browsable VIEW intent itself. Whatever the user picks is read back by
     * refreshDefaultState in onResume.
     */
    public void setDefault(View view) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(UriUtils.parseUri("http://ralrelor/default"));
        getActivity().startActivity(intent);
    }
}
