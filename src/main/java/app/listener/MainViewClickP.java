package app.listener;

import android.view.View;

import com.ralrelor.component.MainActivity;

/**
 * Hands the captured activity and the clicked view to MainActivity.onMainViewClickP.
 */
public final class MainViewClickP implements View.OnClickListener {
    public final MainActivity mainActivity;

    public MainViewClickP(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity.onMainViewClickP(mainActivity, view);
    }
}
