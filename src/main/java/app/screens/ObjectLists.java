package app.screens;

import player.ui.ImmutableLists;

import java.util.List;

/**
 * Wraps a single value in a one-element array and returns the List that ImmutableLists.of builds
 * from it.
 */
public final class ObjectLists {
    public static List listOf(Object value) {
        return ImmutableLists.of(
                new Object[] {
                        value
                }
        );
    }
}
