package com.valretro.common.proxy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.valretro.juicer.view.JListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test code: starts the app's screens in ProxyActivity as the app and the system do, hands their
 * results back, and taps their lists and dialogs.
 */
public final class Screens {
    private Screens() {
    }

    /** An empty screen: the page that starts the others. */
    public static class CallerScreen extends ActivityLauncher {
    }

    /** Opens the ProxyActivity an intent names, as the system would. */
    public static ProxyActivity open(Intent intent) {
        return Robolectric.buildActivity(ProxyActivity.class, intent).setup().get();
    }

    public static ProxyActivity start(Class<? extends ActivityLauncher> screen) {
        return open(ActivityLauncher.createIntent(RuntimeEnvironment.getApplication(), screen));
    }

    public static ProxyActivity caller() {
        return start(CallerScreen.class);
    }

    /** Opens the screen the caller last started for a result. */
    public static ProxyActivity openStartedForResult(Activity caller) {
        return open(shadowOf(caller).getNextStartedActivityForResult().intent);
    }

    /** Hands the finished screen's result back to the caller, as Android does. */
    public static void deliverResult(Activity caller, Activity screen) {
        assertTrue(screen.isFinishing());
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
    }

    public static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (AsyncDialogTask works in the background). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            settle();
            Thread.sleep(20);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    public static Dialog latestDialog() {
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** The row view as the list shows it (its clickable children report to the list's listener). */
    public static View row(JListView list, int position) {
        settle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        return row != null ? row : list.getAdapter().getView(position, null, list);
    }

    /** The value under key of every row. */
    public static List<String> column(JListView list, String key) {
        List<String> values = new ArrayList<>();
        for (JListView.Item item : list.getAdapter().getItems()) {
            values.add(item.data.getString(key));
        }
        return values;
    }

    public static void tap(JListView list, int position) {
        list.performItemClick(row(list, position), position, position);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the item of the popup menu that is showing (an androidx PopupMenu in its own window). */
    public static void pickMenuItem(String title) {
        settle();
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        for (int w = windows.size() - 1; w >= 0; w--) {
            ListView menu = findList(windows.get(w));
            for (int i = 0; menu != null && i < menu.getAdapter().getCount(); i++) {
                Object item = menu.getAdapter().getItem(i);
                if (item instanceof MenuItem && ((MenuItem) item).getTitle().toString().equals(title)) {
                    menu.performItemClick(menu.getChildAt(i), i, i);
                    settle();
                    return;
                }
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
