/*
 * Wraps one object in a one-element array and passes it to ImmutableLists.of.
 */
package app.listener;

import java.util.List;

import player.ui.ImmutableLists;

public final class ListHelper {
    public static List singletonList(Object obj) {
        Object[] array = new Object[1];
        array[0] = obj;
        return ImmutableLists.of(array);
    }
}
