package app.screens;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

import app.browser.handlers.BlankProxyActivity;
import app.browser.handlers.ScriptConfig;
import app.listener.BaseApplication;
import resources.ColorRes;
import resources.LayoutRes;
import resources.ViewIds;
import app.util.AndroidVersion;
import app.util.AppVersion;

import com.valretro.common.proxy.ActivityLauncher;

public final class AboutActivity extends BlankProxyActivity {

    /**
     * Any Context can start the screen; the intent comes from ActivityLauncher, not a plain Intent
     * constructor.
     */
    public static void start(Context context) {
        Intent intent = ActivityLauncher.createIntent(context, AboutActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(LayoutRes.about);

        // The status bar colour is taken from a colour resource each time the screen is created.
        getActivity().getWindow().setStatusBarColor(getActivity().getColor(ColorRes.statusBar));

        // The title depends on the application's isPro flag, so pro and normal installs show
        // different names.
        getView(ViewIds.appName, TextView.class).
                setText(BaseApplication.getInstance(getContext()).isPro() ? "Ralrelor Browser Pro" : "Ralrelor Browser");
        getView(ViewIds.version, TextView.class).
                setText("Version " + AppVersion.getVersionName(getContext()));
        getView(ViewIds.cpu, TextView.class).
                setText(AndroidVersion.getCpuInfo());
        // The manufacturer is upper-cased and the model is not: manufacturer "abc", model "X1" and
        // release "13" give "ABC X1 Android 13".
        getView(ViewIds.device, TextView.class)
                .setText(Build.MANUFACTURER.toUpperCase() + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE);
        // The year is read from the current calendar once, in onCreate, and does not change while
        // the screen stays open.
        getView(ViewIds.copyright, TextView.class)
                .setText("© " + Calendar.getInstance().get(Calendar.YEAR) + " Example Corp. all rights reserved");
    }

    /**
     * The email body starts with a prompt and blank lines for the user's text, then appends
     * package, version code, version name and CPU. The recipient comes from ScriptConfig.
     */
    public void feedback(View view) {
        String packageId = getContext().getPackageName();
        // Adding an empty string turns the version code into text for the body.
        String versionCode = AppVersion.getVersionCode(getContext()) + "";
        String versionName = AppVersion.getVersionName(getContext());
        String cpu = AndroidVersion.getCpuInfo();

        AndroidVersion.sendEmail(getActivity(), ScriptConfig.getFeedbackEmail(getContext()),
                "Ralrelor Browser Feedback", "write your feedback here\n\n\n\n\n" +
                        "Package: " + packageId + "\n" +
                        "VersionCode: " + versionCode + "\n" +
                        "VersionName: " + versionName + "\n" +
                        "CPU: " + cpu);
    }

    public void privacy(View view) {
        AndroidVersion.openUrl(getContext(), "https://www.vendor.example/app/ralrelor/policy.html");
    }

    /**
     * The shared text comes from ScriptConfig, not from this screen.
     */
    public void share(View view) {
        AndroidVersion.shareText(getActivity(), "Share Ralrelor", ScriptConfig.getShareText(getContext()));
    }

}
