package app.listener;

import android.view.View;

import com.ralrelor.component.MainActivity;

/**
 * Hands the captured activity and the clicked view to MainActivity.onReceivedCopyClick.
 */
public final class MainReceivedCopyClick implements View.OnClickListener {
    public final MainActivity mainActivity;

    public MainReceivedCopyClick(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity.onReceivedCopyClick(mainActivity, view);
    }
}
