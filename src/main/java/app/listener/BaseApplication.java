package app.listener;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.valretro.common.proxy.ActivityLauncher;

import app.auth.GoogleSignInHelper;
import app.host.bridge.ActivityHostBridge;
import app.host.bridge.BridgeRegistry;
import app.screens.ProPromoActivity;

/**
 * The application: registers the host hooks at start and answers whether the store purchase
 * (pro) is present.
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;

    private final ActivityHostBridge hostBridge = new ActivityHostBridge();

    public static BaseApplication getInstance(Context context) {
        if (context != null && context.getApplicationContext() instanceof BaseApplication) {
            return (BaseApplication) context.getApplicationContext();
        }
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // opens the database (ActiveAndroid) under its lock file
        app.util.LockedDatabase.setupLockFile(this);
        registerActivityLifecycleCallbacks(hostBridge);
        BridgeRegistry.setBridge(hostBridge);
        download.ext.DownloadTasks.setFeature(new download.ext.DefaultDownloadExtension());
    }

    /** Pro means a verified store purchase is present. */
    public boolean isPro() {
        return GoogleSignInHelper.isSignedIn()
                && GoogleSignInHelper.getSignature() != null
                && GoogleSignInHelper.getSignedData() != null;
    }

    /** Runs a pro-only action when pro; otherwise opens the pro promotion instead. */
    public void runIfPro(Runnable action) {
        if (isPro()) {
            action.run();
            return;
        }
        Activity activity = hostBridge.getCurrentActivity();
        Context context = activity != null ? activity : this;
        Intent intent = ActivityLauncher.createIntent(context, ProPromoActivity.class);
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Runs an action open to everyone: directly when pro, otherwise handed to the host bridge,
     * which runs it on the activity in front.
     */
    public void runWithKey(Runnable action) {
        if (isPro()) {
            action.run();
            return;
        }
        BridgeRegistry.runOnActivity(hostBridge.getCurrentActivity(), action);
    }
}
