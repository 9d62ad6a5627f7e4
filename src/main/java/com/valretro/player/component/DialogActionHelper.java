/*
 * Builds a centred number-entry dialog around one EditText and gives each button a listener object
 * that holds that field, plus the dialog and callback where needed. Step and Reset clicks only
 * rewrite the field's text. The text is parsed into the result only when OK is pressed.
 */
package com.valretro.player.component;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.function.Consumer;

import app.util.DialogHelper;
import resources.LayoutIds;
import resources.ViewIds;

/**
 * A dialog for a number of milliseconds (the subtitle offset): step buttons add their own value,
 * Reset sets 0, OK hands the number on.
 */
public class DialogActionHelper {
    /**
     * Context for the dialog and for the toast shown on invalid input.
     */
    private final Activity activity;

    public DialogActionHelper(Activity activity) {
        this.activity = activity;
    }

    public void showNumberDialog(String title, long value, Consumer<Long> callback) {
        Dialog dialog = DialogHelper.createCenterDialog(activity, LayoutIds.NUMBER_DIALOG);
        ((TextView) dialog.findViewById(ViewIds.NUMBER_TITLE)).setText(title);
        EditText input = dialog.findViewById(ViewIds.NUMBER_INPUT);
        input.setText(String.valueOf(value));
        ViewGroup steps = dialog.findViewById(ViewIds.NUMBER_STEPS);
        // Every child of the steps group becomes a step button, so each child must be a TextView
        // whose text is a signed whole number, because submitText casts the clicked view.
        for (int i = 0; i < steps.getChildCount(); i++) {
            steps.getChildAt(i).setOnClickListener(new TextSubmitClickListener(input));
        }
        dialog.findViewById(ViewIds.NUMBER_RESET).setOnClickListener(new TextResetClickListener(input));
        dialog.findViewById(ViewIds.NUMBER_OK).setOnClickListener(new ConfirmClickListener(this, input, dialog, callback));
        dialog.findViewById(ViewIds.NUMBER_CANCEL).setOnClickListener(new DialogClickListener(dialog));
        DialogHelper.showDialog(dialog);
    }

    public static void confirm(DialogActionHelper helper, TextView textView, Dialog dialog, Consumer callback, View view) {
        helper.confirm(textView, dialog, callback);
    }

    public static void resetText(TextView textView, View view) {
        textView.setText("0");
    }

    /**
     * Adds the clicked step button's text ("+100", "-1000") to the number shown.
     */
    public static void submitText(TextView textView, View view) {
        // Text in the field or on the button that is not a whole number makes the field "0"
        // instead of adding. Example: field "250" and button "+100" give "350", while field "abc"
        // gives "0".
        try {
            long value = Long.parseLong(textView.getText().toString().trim());
            textView.setText(String.valueOf(value + Long.parseLong(((TextView) view).getText().toString())));
        } catch (NumberFormatException e) {
            textView.setText("0");
        }
    }

    public static void dismissDialog(Dialog dialog, View view) {
        DialogHelper.dismissSafely(dialog);
    }

    private void confirm(TextView textView, Dialog dialog, Consumer<Long> callback) {
        long value;
        try {
            // The text is trimmed, so spaces around the number are accepted, but empty text fails
            // to parse.
            value = Long.parseLong(textView.getText().toString().trim());
        } catch (NumberFormatException e) {
            Toast.makeText(activity, "invalid number", Toast.LENGTH_SHORT).show();
            // Returning here keeps the dialog open for correction, and the callback is not called.
            return;
        }
        // The dialog closes before the callback runs, and only once a value has parsed.
        DialogHelper.dismissSafely(dialog);
        callback.accept(value);
    }
}
