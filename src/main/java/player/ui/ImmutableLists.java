/*
 * Copies an array's elements into a new list wrapped as unmodifiable; a null element throws
 * NullPointerException, and later array changes don't show.
 */
package player.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * 列表包装函数
 */
public final class ImmutableLists {
    public static List of(Object[] elements) {
        ArrayList list = new ArrayList(elements.length);
        for (Object element : elements) {
            list.add(Objects.requireNonNull(element));
        }

        return Collections.unmodifiableList(list);
    }
 }
