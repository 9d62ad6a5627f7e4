package app.listener;

import android.view.View;

import com.ralrelor.component.MainActivity;

/**
 * Hands the captured activity and the clicked view to MainActivity.onMainViewClickN.
 */
public final class MainViewClickN implements View.OnClickListener {
    public final MainActivity mainActivity;

    public MainViewClickN(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity.onMainViewClickN(mainActivity, view);
    }
}
