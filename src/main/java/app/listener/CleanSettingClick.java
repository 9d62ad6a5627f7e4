/*
 * Click listener for the clean-settings dialog. It captures the MainActivity, the dialog, a
 * CleanSetting and six checkboxes, and on each click hands them all, plus the clicked view, to
 * MainActivity.onCleanSettingClick.
 */
package app.listener;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

import com.ralrelor.activity.SettingCleanActivity;
import com.ralrelor.component.MainActivity;

public final class CleanSettingClick implements View.OnClickListener {
    public final MainActivity mainActivity;
    public final Dialog dialog;
    public final SettingCleanActivity.CleanSetting cleanSetting;
    /**
     * The six checkboxes are passed on by position, so their order here must match the parameter
     * order of onCleanSettingClick.
     */
    public final CheckBox checkBox1;
    public final CheckBox checkBox2;
    public final CheckBox checkBox3;
    public final CheckBox checkBox4;
    public final CheckBox checkBox5;
    public final CheckBox checkBox6;

    public CleanSettingClick(MainActivity mainActivity, Dialog dialog, SettingCleanActivity.CleanSetting cleanSetting, CheckBox checkBox1, CheckBox checkBox2, CheckBox checkBox3, CheckBox checkBox4, CheckBox checkBox5, CheckBox checkBox6) {
        this.mainActivity = mainActivity;
        this.dialog = dialog;
        this.cleanSetting = cleanSetting;
        this.checkBox1 = checkBox1;
        this.checkBox2 = checkBox2;
        this.checkBox3 = checkBox3;
        this.checkBox4 = checkBox4;
        this.checkBox5 = checkBox5;
        this.checkBox6 = checkBox6;
    }

    @Override
    public final void onClick(View view) {
        MainActivity.onCleanSettingClick(mainActivity, dialog, cleanSetting, checkBox1, checkBox2, checkBox3, checkBox4, checkBox5, checkBox6, view);
    }
}
