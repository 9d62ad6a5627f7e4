/*
 * Robolectric tests that open each kind of DialogHelper dialog over a ProxyActivity from
 * Screens.caller and press its buttons or rows. They find the controls with findViewById and check
 * what the callback received and whether the dialog is still showing. Results are caught in
 * AtomicReference holders. Where the callback may come later, the test waits with await or idles
 * the main looper before checking.
 */
package app.util;

import static com.valretro.common.proxy.Screens.await;
import static com.valretro.common.proxy.Screens.latestDialog;
import static com.valretro.common.proxy.Screens.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrelor.browser.R;
import com.valretro.common.proxy.ActivityLauncher;
import com.valretro.common.proxy.ProxyActivity;
import com.valretro.common.proxy.Screens;
import com.valretro.juicer.view.JListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicReference;

/** DialogHelper's dialogs over a screen as the app hosts it (ProxyActivity). */
@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {
    /**
     * The screen that hosts the dialogs, recreated before each test.
     */
    private ProxyActivity activity;

    @Before
    public void startScreen() {
        activity = Screens.caller();
    }

    @Test
    public void inputRefusesEmptyTextThenReportsTheText() throws Exception {
        AtomicReference<String> result = new AtomicReference<>();
        // The third argument is null; the callback gets whether ok was pressed and the entered
        // text.
        DialogHelper.showInputDialog(activity, "Folder name", null, new DialogHelper.InputCallback() {
            @Override
            public void onResult(boolean ok, String value) {
                result.set(ok + ":" + value);
            }
        });
        Dialog dialog = latestDialog();
        // ok with an empty field must not report: even after 400 ms and an idle of the main
        // looper, the callback has not run and the dialog stays open.
        dialog.findViewById(R.id.ok).performClick();
        Thread.sleep(400);
        // Idling runs what is posted to the main looper and due by now, so a delayed report would
        // have shown up here.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(result.get());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.input)).setText("Music");
        dialog.findViewById(R.id.ok).performClick();
        await(() -> result.get() != null);
        assertEquals("true:Music", result.get());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void choiceListReportsTheTappedRow() {
        AtomicReference<Integer> chosen = new AtomicReference<>();
        // A null title falls back to Please choose; the callback gets the tapped index, and the
        // dialog closes on the tap.
        DialogHelper.showChoiceList(activity, null, new String[]{"Phone", "Tablet"}, chosen::set);
        Dialog dialog = latestDialog();
        assertEquals("Please choose", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        JListView list = dialog.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        tap(list, 1);
        assertEquals(Integer.valueOf(1), chosen.get());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void multiChoiceReportsTheSelectedRows() {
        AtomicReference<Integer[]> chosen = new AtomicReference<>();
        DialogHelper.showMultiChoice(activity, "Delete", new String[]{"a", "b", "c"}, chosen::set);
        Dialog dialog = latestDialog();
        JListView list = dialog.findViewById(R.id.list);
        // Taps toggle: row 2 is tapped three times and ends selected, so ok reports 0 and 2 in
        // ascending order.
        tap(list, 0);
        tap(list, 2);
        tap(list, 2);
        tap(list, 2);
        dialog.findViewById(R.id.ok).performClick();
        assertArrayEquals(new Integer[]{0, 2}, chosen.get());

        // A new dialog, whose select_all marks both rows at once.
        DialogHelper.showMultiChoice(activity, "Delete", new String[]{"a", "b"}, chosen::set);
        dialog = latestDialog();
        dialog.findViewById(R.id.select_all).performClick();
        dialog.findViewById(R.id.ok).performClick();
        assertArrayEquals(new Integer[]{0, 1}, chosen.get());
    }

    @Test
    public void messageShowsAndCopiesTheText() {
        DialogHelper.showMessage(activity, "rule added");
        Dialog dialog = latestDialog();
        // The shown message ends with a tab, while copy puts the text without it on the clipboard.
        assertEquals("rule added\t", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("rule added", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        dialog.findViewById(R.id.ok).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void confirmReportsOkAndCancel() {
        AtomicReference<Boolean> answer = new AtomicReference<>();
        DialogHelper.showConfirm(activity, "Clear all?", answer::set);
        // ok reports TRUE; a second dialog's cancel then reports FALSE into the same holder.
        latestDialog().findViewById(R.id.ok).performClick();
        assertEquals(Boolean.TRUE, answer.get());
        DialogHelper.showConfirm(activity, "Clear all?", answer::set);
        Dialog dialog = latestDialog();
        assertEquals("Clear all?\t", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.cancel).performClick();
        assertEquals(Boolean.FALSE, answer.get());
    }

    @Test
    public void fragmentDialogIsDroppedWhenTheScreenIsRecreated() {
        // Built through a controller so the screen can be recreated below.
        ActivityController<ProxyActivity> screen = Robolectric.buildActivity(ProxyActivity.class,
                ActivityLauncher.createIntent(RuntimeEnvironment.getApplication(), Screens.CallerScreen.class)).setup();
        // The fragment builds its dialog from the given function, which it holds only in memory.
        DialogHelper.createFragment(fragment -> new Dialog(fragment.requireContext()))
                .show(screen.get().getSupportFragmentManager(), "menu");
        Screens.settle();
        assertTrue(latestDialog().isShowing());

        screen.recreate(); // a rotation: the fragment cannot bring its function back
        Screens.settle();
        // After recreation the new fragment manager has no fragment under the tag menu.
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("menu"));
    }
}
