package app.listener;

import android.view.View;

import com.ralrelor.component.MainActivity;

/**
 * Hands the captured activity and the clicked view to MainActivity.onReceivedShareClick.
 */
public final class MainReceivedShareClick implements View.OnClickListener {
    public final MainActivity mainActivity;

    public MainReceivedShareClick(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity.onReceivedShareClick(mainActivity, view);
    }
}
