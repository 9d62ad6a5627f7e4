/*
 * Consumer that casts each accepted value to String and hands it to MainActivity.onScanResult; a
 * non-String value fails the cast.
 */
package app.listener;

import com.ralrelor.component.MainActivity;

import java.util.function.Consumer;

public final class MainScanResultConsumer implements Consumer {
    public final MainActivity mainActivity;

    public MainScanResultConsumer(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void accept(Object obj) {
        MainActivity.onScanResult(mainActivity, (String) obj);
    }
}
