/*
 * Builds and shows the app's dialogs: text input, single- and multi-choice lists, message, confirm
 * and loading dialogs, plus a popup-menu builder and a DialogFragment that builds its dialog from
 * a function. Each show method inflates its layout through createCenterDialog, makes the dialog
 * non-cancelable, wires buttons that close it through dismissSafely and then report to the
 * callback where there is one, and ends with showDialog, which shows only when the dialog's
 * context unwraps to an Activity. The input dialog adds an order of steps: on show a short delayed
 * task opens the keyboard, and on confirm or cancel the keyboard is hidden first, with the dialog
 * dismissed and the result delivered from the KeyboardUtils completion callback.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.DialogFragment;

import com.alibaba.fastjson2.JSONObject;
import com.google.android.material.textfield.TextInputLayout;
import com.valretro.juicer.view.JListView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;

import resources.AnimRes;
import resources.DrawableRes;
import resources.IdRes;
import resources.LayoutRes;
import resources.ProgressAnimRes;
import resources.SideDrawableRes;
import resources.StringRes;

public class DialogHelper {
    /**
     * Tag for the debug line showDialog writes when it declines to show a dialog.
     */
    private static final String logTag = "DialogHelper";

    /**
     * Shows a non-cancelable text prompt. The title becomes the hint of both the EditText and its
     * TextInputLayout, and an initial value is preselected so typing replaces it.
     */
    public static void showInputDialog(final Activity activity, String title, final String value, final InputCallback callback) {
        final Dialog dialog = createCenterDialog(activity, LayoutRes.dialogInput);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // Views are looked up from the window's root view because createCenterDialog set the
        // inflated layout as the dialog's content.
        final View view = dialog.getWindow().getDecorView().getRootView();
        final EditText editText = view.findViewById(IdRes.input);
        final TextInputLayout editContainer = view.findViewById(IdRes.inputLayout);

        if (title != null) {
            editText.setHint(title);
            editContainer.setHint(title);
        }
        if (value != null) {
            editText.setText(value);
            editText.selectAll();
        }

        view.findViewById(IdRes.ok).setOnClickListener(v -> onInputConfirm(editText, activity, dialog, callback, v));

        view.findViewById(IdRes.cancel).setOnClickListener(v -> onInputCancel(activity, dialog, callback, editText, v));

        // The keyboard is not opened here; InputShowListener opens it after a short delay once the
        // dialog is on screen.
        dialog.setOnShowListener(new DialogHelper.InputShowListener(activity, dialog, editText));

        // Runs before the dialog is shown but after the hint and initial text are set, so the
        // caller's changes to the field are in place when it appears.
        callback.onTextReady(editText);

        showDialog(dialog);
    }

    /**
     * Returns a builder bound to the activity and anchor; nothing appears until items are added
     * and show() is called.
     */
    public static PopupMenuBuilder createPopupMenu(Activity activity, View anchor) {
        PopupMenuBuilder popupMenuBuilder = new PopupMenuBuilder();
        popupMenuBuilder.activity = activity;
        popupMenuBuilder.anchor = anchor;
        return popupMenuBuilder;
    }

    /**
     * An empty field is ignored and the dialog stays open. Otherwise the keyboard is hidden first,
     * and ConfirmClick then dismisses the dialog and reports the text.
     */
    private static void onInputConfirm(final EditText editText, final Activity activity, final Dialog dialog, final InputCallback callback, final View it) {
        String text = editText.getText().toString();
        if (!text.isEmpty()) {
            KeyboardUtils.hideKeyboard(activity, new DialogHelper.ConfirmClick(dialog, callback, editText));
        }
    }

    /**
     * Cancel hides the keyboard the same way before CancelClick runs, but unlike confirm it
     * accepts an empty field.
     */
    private static void onInputCancel(final Activity activity, final Dialog dialog, final InputCallback callback, final EditText editText, final View it) {
        KeyboardUtils.hideKeyboard(activity, new DialogHelper.CancelClick(dialog, callback, editText));
    }

    /**
     * Overload that always sizes the list to its content (wrapHeight true).
     */
    public static void showChoiceList(Activity activity, String title, String[] items, Consumer<Integer> consumer) {
        showChoiceListDialog(activity, title, items, true, consumer);
    }

    /**
     * Shows a single-choice list. Tapping a row dismisses the dialog and passes that row's
     * zero-based position to callback, which may be null; the cancel button only dismisses, so
     * callback never hears about a cancel.
     */
    public static void showChoiceListDialog(final Activity activity, String title, String[] items, boolean wrapHeight, final Consumer<Integer> callback) {
        final Dialog dialog = createCenterDialog(activity, LayoutRes.dialogList);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        View inflate = dialog.getWindow().getDecorView().getRootView();

        // A null title falls back to the default choose-title string.
        if (title == null) {
            title = activity.getString(StringRes.chooseTitle);
        }
        ((TextView) inflate.findViewById(IdRes.title)).setText(title);

        inflate.findViewById(IdRes.cancel).setOnClickListener(v -> dismissOnTap(dialog, v));

        JListView jListView = inflate.findViewById(IdRes.list);
        // With wrapHeight the list height is rows × 48dp, capped at 60% of the activity's decor
        // height. For example, 10 items with 48dp converting to 96px give 960px; a 1500px-tall
        // window caps this at 900px. Without wrapHeight the list always takes the full 60%.
        if (wrapHeight) {
            int contentHeight = items.length * DensityUtils.dpToPx(activity, 48f);
            int maxHeight = (int) (activity.getWindow().getDecorView().getHeight() * 0.6f);
            int dialogHeight = contentHeight > maxHeight ? maxHeight : contentHeight;

            // The cast requires the list's parent in the dialog layout to be a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) jListView.getLayoutParams();
            layoutParams.height = dialogHeight;
            jListView.setLayoutParams(layoutParams);
        } else {
            int maxHeight = (int) (activity.getWindow().getDecorView().getHeight() * 0.6f);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) jListView.getLayoutParams();
            layoutParams.height = maxHeight;
            jListView.setLayoutParams(layoutParams);
        }

        // Each label is wrapped in a JSONObject under the key "text", the data form addItem takes.
        // The row layout also follows wrapHeight.
        for (String item : items) {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("text", item);
            jListView.addItem(jSONObject, wrapHeight ? LayoutRes.itemListWrap : LayoutRes.itemListFill, false);
        }

        jListView.setOnListClickListener(new JListView.OnListClickListener() {
            @Override
            public void onListClick(View view, JSONObject data, int i) {
                DialogHelper.dismissSafely(dialog);
                if (callback != null) {
                    callback.accept(i);
                }
            }
        });

        showDialog(dialog);
    }

    /**
     * Shows a multi-select list where each row's selected state lives in its own JSONObject under
     * "selected". OK dismisses and passes the selected positions to callback; cancel only
     * dismisses and never calls it.
     */
    public static void showMultiChoice(Activity activity, String title, String[] items, final Consumer<Integer[]> callback) {
        final Dialog dialog = createCenterDialog(activity, LayoutRes.dialogMultiChoice);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        View inflate = dialog.getWindow().getDecorView().getRootView();
        ((TextView) inflate.findViewById(IdRes.title)).setText(title);

        final JListView jListView = inflate.findViewById(IdRes.list);
        // Same sizing rule as the single-choice list but with 44dp rows. For example, 5 items at
        // 88px per row give 440px unless 60% of the window height is smaller.
        int contentHeight = items.length * DensityUtils.dpToPx(activity, 44.0f);
        int maxHeight = (int) (activity.getWindow().getDecorView().getHeight() * 0.6f);
        int dialogHeight = contentHeight > maxHeight ? maxHeight : contentHeight;

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) jListView.getLayoutParams();
        layoutParams.height = dialogHeight;
        jListView.setLayoutParams(layoutParams);

        for (String item : items) {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("text", item);
            jListView.addItem(jSONObject, LayoutRes.itemMultiChoice, false);
        }

        jListView.setOnListClickListener(new JListView.OnListClickListener() {
            @Override
            public void onListClick(View view, JSONObject jSONObject, int i) {
                // getBooleanValue returns false for a missing key, so the first tap on a row
                // selects it. The adapter refresh redraws the rows with the new state.
                jSONObject.put("selected", !jSONObject.getBooleanValue("selected"));
                jListView.getAdapter().notifyDataSetChanged();
            }
        });

        // The select-all checkbox sets every row to its own checked state rather than flipping
        // each row.
        inflate.findViewById(IdRes.selectAll).setOnClickListener(v -> setAllItemsSelected(jListView, v));

        inflate.findViewById(IdRes.cancel).setOnClickListener(v -> dismissOnNegative(dialog, v));

        inflate.findViewById(IdRes.ok).setOnClickListener(v -> collectSelected(dialog, jListView, callback, v));

        showDialog(dialog);
    }

    /**
     * Shows a message in a scrollable TextView, so long text can be read without the dialog
     * growing. OK dismisses the dialog, and copy puts the message on the clipboard while the
     * dialog stays open.
     */
    public static void showMessage(Activity activity, String message) {
        Dialog dialog = createCenterDialog(activity, LayoutRes.dialogMessage);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        View inflate = dialog.getWindow().getDecorView().getRootView();
        TextView textView = inflate.findViewById(IdRes.message);
        textView.setMovementMethod(ScrollingMovementMethod.getInstance());
        // The tab is added to the displayed text only; the copy button copies message without it.
        textView.setText(message + "\t");

        inflate.findViewById(IdRes.ok).setOnClickListener(v -> dismissOnTouch(dialog, v));

        inflate.findViewById(IdRes.copy).setOnClickListener(v -> copyToClipboard(activity, message, v));

        showDialog(dialog);
    }

    /**
     * Shows message with OK and cancel buttons. Each one dismisses first and then passes true or
     * false to callback, which is called without a null check.
     */
    public static void showConfirm(Activity activity, String message, final Consumer<Boolean> callback) {
        Dialog dialog = createCenterDialog(activity, LayoutRes.dialogConfirm);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        View inflate = dialog.getWindow().getDecorView().getRootView();

        ((TextView) inflate.findViewById(IdRes.message)).setText(message + "\t");

        inflate.findViewById(IdRes.ok).setOnClickListener(v -> confirmYes(dialog, callback, v));

        inflate.findViewById(IdRes.cancel).setOnClickListener(v -> confirmNo(dialog, callback, v));

        showDialog(dialog);
    }

    // Shows the dialog only when its context resolves to an Activity
    public static void showDialog(Dialog dialog) {
        // Holds the reason a dialog is skipped; every path that does not reach show() ends by
        // logging it at debug level.
        String message;
        Context context = dialog.getContext();
        if (context == null) {
            message = "context为null，无法弹窗1";
        } else {
            // A Dialog built with a theme id keeps a ContextThemeWrapper around the Activity, so a
            // single unwrap reaches the Activity. Only one level is unwrapped.
            if (context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (context == null) {
                message = "context为null，无法弹窗2";
            } else if (context instanceof Activity) {
                // show() can throw, for example a BadTokenException when the activity's window is
                // gone; the exception is printed and swallowed so callers never see it.
                try {
                    dialog.show();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            } else {
                message = "context不是activity，无法弹窗";
            }
        }
        Log.d(logTag, message);
    }

    /**
     * Creates, but does not show, a dialog docked to the bottom edge, with the given layout
     * filling its width.
     */
    public static Dialog createBottomSheet(Activity activity, int layoutId) {
        int width;
        // In landscape the width equals the window height, keeping the sheet as wide as the short
        // side. In portrait it matches the parent; the height wraps the content.
        if (AndroidVersion.isLandscape(activity)) {
            width = activity.getWindow().getDecorView().getHeight();
        } else {
            width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Material_Dialog_NoActionBar);
        dialog.getWindow().setBackgroundDrawableResource(DrawableRes.bottomSheetBackground);
        dialog.getWindow().setWindowAnimations(AnimRes.bottomSheetAnimation);

        // Elevation is zeroed on both the window and its decor view, so only the background
        // drawable frames the sheet, with no elevation shadow.
        dialog.getWindow().setElevation(0.0f);
        dialog.getWindow().getDecorView().setElevation(0.0f);

        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        View inflate = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, null);
        dialog.setContentView(inflate, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return dialog;
    }

    /**
     * Creates the centered dialog that every show method here uses, without showing it. In
     * portrait the width is 85% of the decor width, e.g. 1080px gives 918px; in landscape it is
     * the decor height. The height wraps the content, and the screen behind is dimmed by 0.3.
     */
    public static Dialog createCenterDialog(Activity activity, int layoutId) {
        int width;
        int portraitWidth = (int) (activity.getWindow().getDecorView().getWidth() * 0.85f);
        if (AndroidVersion.isLandscape(activity)) {
            width = activity.getWindow().getDecorView().getHeight();
        } else {
            width = portraitWidth;
        }

        Dialog dialog = new Dialog(activity, android.R.style.Theme_Material_Dialog_NoActionBar);
        dialog.getWindow().setBackgroundDrawableResource(DrawableRes.dialogBackground);
        dialog.getWindow().setWindowAnimations(AnimRes.dialogAnimation);

        dialog.getWindow().setElevation(0.0f);
        dialog.getWindow().getDecorView().setElevation(0.0f);
        dialog.getWindow().setDimAmount(0.3f);

        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

        View inflate = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, null);
        dialog.setContentView(inflate, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return dialog;
    }

    /**
     * Creates an unshown panel docked to the right edge, full height and as wide as its content,
     * with the same 0.3 dim.
     */
    public static Dialog createSideDialog(Activity activity, int layoutId) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Material_Dialog_NoActionBar);
        dialog.getWindow().setBackgroundDrawableResource(SideDrawableRes.background);
        dialog.getWindow().setWindowAnimations(AnimRes.sideAnimation);

        dialog.getWindow().setElevation(0.0f);
        dialog.getWindow().getDecorView().setElevation(0.0f);

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setGravity(Gravity.RIGHT);
        dialog.getWindow().setDimAmount(0.3f);

        View inflate = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, null);
        dialog.setContentView(inflate, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return dialog;
    }

    /**
     * The returned fragment calls function with itself whenever it needs to build its dialog.
     */
    public static DialogFragment createFragment(Function<DialogFragment, Dialog> function) {
        return new FunctionDialogFragment(function);
    }

    /**
     * Creates an unshown loading dialog 160dp square, e.g. 320px per side where 160dp converts to
     * 320px. cancelable controls back-button cancellation, listener is attached only when
     * non-null, and a null or empty message becomes the default loading text.
     */
    public static Dialog createProgressDialog(Activity activity, String message, boolean cancelable, DialogInterface.OnCancelListener listener) {
        View inflate = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutRes.dialogLoading, null);
        int dp = DensityUtils.dpToPx(activity, 160f);
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Material_Dialog_NoActionBar);
        dialog.setContentView(inflate, new ViewGroup.LayoutParams(dp, dp));
        dialog.setCancelable(cancelable);
        dialog.getWindow().setWindowAnimations(ProgressAnimRes.loadingAnimation);
        dialog.getWindow().setBackgroundDrawableResource(DrawableRes.loadingBackground);

        dialog.getWindow().setElevation(0.0f);
        dialog.getWindow().getDecorView().setElevation(0.0f);
        dialog.getWindow().setDimAmount(0.3f);

        if (listener != null) {
            dialog.setOnCancelListener(listener);
        }
        if (StringUtils.isEmpty(message)) {
            message = activity.getString(StringRes.loading);
        }
        ((TextView) inflate.findViewById(IdRes.loadingText)).setText(message);
        return dialog;
    }

    /**
     * Lets any handler close a dialog without risk of throwing: null is a no-op, a dialog that is
     * not showing is left alone, and exceptions from dismiss are printed and swallowed.
     */
    public static void dismissSafely(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The view is the select-all checkbox; its checked state is written to every row's "selected"
     * key, followed by a single refresh.
     */
    private static void setAllItemsSelected(JListView jListView, View checkbox) {
        boolean checked = ((CheckBox) checkbox).isChecked();
        Iterator<JListView.Item> it = jListView.getAdapter().getItems().iterator();
        while (it.hasNext()) {
            it.next().data.put("selected", checked);
        }
        jListView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Dismisses first, then walks the rows in order and collects the positions whose "selected" is
     * true. For example, rows 0 and 2 selected out of 4 give [0, 2]; with none selected the
     * callback gets an empty array, not null.
     */
    private static void collectSelected(Dialog dialog, JListView jListView, Consumer<Integer[]> callback, View it) {
        dismissSafely(dialog);
        int i = 0;
        List linkedList = new LinkedList();
        Iterator<JListView.Item> rows = jListView.getAdapter().getItems().iterator();
        while (rows.hasNext()) {
            if (rows.next().data.getBooleanValue("selected")) {
                linkedList.add(i);
            }
            i++;
        }
        Integer[] numArr = new Integer[linkedList.size()];
        linkedList.toArray(numArr);
        callback.accept(numArr);
    }

    private static void dismissOnTap(Dialog dialog, View it) {
        dismissSafely(dialog);
    }

    private static void confirmYes(Dialog dialog, Consumer<Boolean> callback, View it) {
        dismissSafely(dialog);
        callback.accept(true);
    }

    private static void confirmNo(Dialog dialog, Consumer<Boolean> callback, View it) {
        dismissSafely(dialog);
        callback.accept(false);
    }

    private static void dismissOnTouch(Dialog dialog, View it) {
        dismissSafely(dialog);
    }

    private static void dismissOnNegative(Dialog dialog, View it) {
        dismissSafely(dialog);
    }

    /**
     * Copies the message as passed, without the displayed tab, and shows a short toast.
     */
    private static void copyToClipboard(Activity activity, String message, View it) {
        AndroidVersion.copyToClipboard(activity, message);
        Toast.makeText(activity, "copy to clipboard", Toast.LENGTH_SHORT).show();
    }

    // Bridges for this package's listener classes, which call the lambdas above by these names.
    static void forwardInputConfirm(EditText e, Activity a, Dialog d, InputCallback c, View v) { onInputConfirm(e, a, d, c, v); }
    static void forwardInputCancel(Activity a, Dialog d, InputCallback c, EditText e, View v) { onInputCancel(a, d, c, e, v); }
    static void forwardYes(Dialog d, Consumer c, View v) { confirmYes(d, c, v); }
    static void forwardNo(Dialog d, Consumer c, View v) { confirmNo(d, c, v); }
    static void onCopyClicked(Activity a, String text, View v) { copyToClipboard(a, text, v); }
    static void onSelectAllChanged(JListView list, View v) { setAllItemsSelected(list, v); }
    static void forwardSelectionConfirm(Dialog d, JListView list, Consumer c, View v) { collectSelected(d, list, c, v); }

    public static class FunctionDialogFragment extends DialogFragment {
        private Function<DialogFragment, Dialog> f;

        /** For the system, which recreates the fragment (rotation, restore) without its function. */
        public FunctionDialogFragment() {
        }

        public FunctionDialogFragment(Function<DialogFragment, Dialog> function) {
            this.f = function;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A recreated fragment has no function to build its dialog with, so it removes itself.
            if (f == null) {
                // Turning off showsDialog before dismiss keeps the fragment from building a
                // dialog, so onCreateDialog never applies the null function.
                setShowsDialog(false);
                dismiss();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The fragment passes itself, so the function can use it while building the dialog.
            return this.f.apply(this);
        }
    }

    /**
     * Collects menu titles with their actions and then shows them as a PopupMenu anchored to the
     * given view. The items list keeps display order, and actions maps each title to its Runnable.
     */
    public static class PopupMenuBuilder {
        private Activity activity;
        private View anchor;
        private Map<String, Runnable> actions = new HashMap<>();
        private List<String> items = new LinkedList<>();

        public PopupMenuBuilder addItem(String title, Runnable action) {
            items.add(title);
            // A duplicate title appears twice in the menu, but the map keeps only the latest
            // action, so both entries run that action.
            actions.put(title, action);
            return this;
        }

        public void show() {
            // Gravity 0 and style attribute 0 leave AnimRes.popupMenuStyle as the only style
            // applied to the popup.
            PopupMenu popupMenu = new PopupMenu(activity, anchor,
                    0, 0, AnimRes.popupMenuStyle);
            for (String item : items) {
                popupMenu.getMenu().add(item);
            }
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // The clicked item is matched back by its title text. The first matching
                    // entry's action runs, a null action is skipped, and returning false reports
                    // the click as not consumed.
                    String menuTitle = menuItem.getTitle().toString();
                    for (int i = 0; i < items.size(); i++) {
                        String title = items.get(i);
                        if (menuTitle.equals(title)) {
                            Runnable action = actions.get(menuTitle);
                            if (action != null) {
                                action.run();
                            }
                            break;
                        }
                    }
                    return false;
                }
            });
            popupMenu.show();
        }
    }

    /**
     * onTextReady is an optional hook that receives the field before the dialog shows. onResult is
     * called once the dialog is closed: with true and the text on confirm, or false and the
     * current text on cancel.
     */
    public static abstract class InputCallback {
        public void onTextReady(EditText editText) {
        }

        public abstract void onResult(boolean ok, String value);
    }

    /**
     * Run by KeyboardUtils after the keyboard is hidden on confirm. It closes the dialog, then
     * reports true with the text read at that moment.
     */
    private static class ConfirmClick extends KeyboardUtils.KeyboardCallback {
        final Dialog dialog;

        final InputCallback callback;

        final EditText text;

        ConfirmClick(Dialog dialog, InputCallback callback, EditText editText) {
            this.dialog = dialog;
            this.callback = callback;
            text = editText;
        }

        @Override
        public void onComplete() {
            DialogHelper.dismissSafely(dialog);
            callback.onResult(true, text.getText().toString());
        }
    }

    /**
     * Same order as ConfirmClick but reports false; the field's text is still passed, so the
     * caller sees what was typed.
     */
    private static class CancelClick extends KeyboardUtils.KeyboardCallback {
        final Dialog dialog;

        final InputCallback callback;

        final EditText text;

        CancelClick(Dialog dialog, InputCallback callback, EditText editText) {
            this.dialog = dialog;
            this.callback = callback;
            text = editText;
        }

        @Override
        public void onComplete() {
            DialogHelper.dismissSafely(dialog);
            callback.onResult(false, text.getText().toString());
        }
    }

    /**
     * Set as the input dialog's show listener. It keeps the activity, dialog and field that
     * KeyboardDelayTask reads back through it.
     */
    private static class InputShowListener implements DialogInterface.OnShowListener {
        final Activity activity;

        final Dialog dialog;

        final EditText text;

        InputShowListener(Activity activity, Dialog dialog, EditText editText) {
            this.activity = activity;
            this.dialog = dialog;
            text = editText;
        }

        @Override
        public void onShow(DialogInterface dialogInterface) {
            // The task runs with its showDialog option set to false.
            AsyncDialogTask.TaskOptions taskOptions = new AsyncDialogTask.TaskOptions();
            taskOptions.showDialog = false;
            AsyncDialogTask.execute(this.activity, taskOptions, new DialogHelper.KeyboardDelayTask(this));
        }
    }

    // Waits briefly, then opens the keyboard if the dialog is still showing
    private static class KeyboardDelayTask extends AsyncDialogTask.TaskCallback {
        final InputShowListener listener;

        KeyboardDelayTask(InputShowListener inputShowListener) {
            this.listener = inputShowListener;
        }

        @Override
        public Object doInBackground(AsyncDialogTask.TaskRunner taskRunner) {
            try {
                // An interrupt only cuts the 50 ms pause short; it is printed, and the method
                // still returns null.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onSuccess(Object obj) {
            // Skips the keyboard when the dialog was closed during the pause.
            if (this.listener.dialog != null && this.listener.dialog.isShowing()) {
                KeyboardUtils.showKeyboard(this.listener.activity, this.listener.text);
            }
        }
    }
}
