/*
 * Promo screen opened through start(), which builds its intent via ActivityLauncher; onCreate
 * inflates the promo layout, and goToPlay opens the store page for a fixed package name.
 */
package app.screens;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.valretro.common.proxy.ActivityLauncher;

import app.browser.handlers.BlankProxyActivity;
import app.util.AndroidVersion;
import resources.LayoutRes;

public final class ProPromoActivity extends BlankProxyActivity {

    public static void start(Context context) {
        context.startActivity(ActivityLauncher.createIntent(context, ProPromoActivity.class));
    }

    /**
     * Public, void and taking a View, the shape Android's XML onClick attribute requires, so the
     * layout can bind this handler.
     */
    public void goToPlay(View view) {
        AndroidVersion.openAppInStore(getContext(), "com.valretro.vfat.pro");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.proPromoActivity);
    }

}
