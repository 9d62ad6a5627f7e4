package app.listener;

import android.view.View;

import com.ralrelor.component.MainActivity;

/**
 * Hands the captured activity and the clicked view to MainActivity.onMainViewClickO.
 */
public final class MainViewClickO implements View.OnClickListener {
    public final MainActivity mainActivity;

    public MainViewClickO(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity.onMainViewClickO(mainActivity, view);
    }
}
