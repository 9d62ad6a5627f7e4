package player.ui;

import java.util.List;

public final class SingletonLists {
    /**
     * Wraps one element in an unmodifiable list. A null element throws.
     */
    public static List singletonList(Object element) {
        return ImmutableLists.of(new Object[]{element});
    }
 }
