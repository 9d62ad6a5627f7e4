package app.listener;

import android.view.View;

import com.ralrelor.component.MainActivity;

/**
 * Hands the captured activity and the clicked view to MainActivity.onReceivedOpenClick.
 */
public final class MainReceivedOpenClick implements View.OnClickListener {
    public final MainActivity mainActivity;

    public MainReceivedOpenClick(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity.onReceivedOpenClick(mainActivity, view);
    }
}
