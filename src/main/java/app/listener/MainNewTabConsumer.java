/*
 * Consumer that casts each accepted value to String and opens it in a new MainActivity tab; a
 * non-String value fails the cast.
 */
package app.listener;

import com.ralrelor.component.MainActivity;

import java.util.function.Consumer;

public final class MainNewTabConsumer implements Consumer {
    public final MainActivity mainActivity;

    public MainNewTabConsumer(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void accept(Object obj) {
        MainActivity.openInNewTab(mainActivity, (String) obj);
    }
}
