/*
 * Consumer that casts each accepted value to String and opens it in MainActivity's current tab; a
 * non-String value fails the cast.
 */
package app.listener;

import com.ralrelor.component.MainActivity;

import java.util.function.Consumer;

public final class MainCurrentTabConsumer implements Consumer {
    public final MainActivity mainActivity;

    public MainCurrentTabConsumer(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void accept(Object obj) {
        MainActivity.openInCurrentTab(mainActivity, (String) obj);
    }
}
