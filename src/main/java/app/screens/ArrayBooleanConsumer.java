/*
 * Forwards a Boolean callback result, cast from the raw Consumer argument, to
 * ArrayHandler.onItemsConfirmed together with the owner and JSON array captured at construction.
 */
package app.screens;

import com.alibaba.fastjson2.JSONArray;

import java.util.function.Consumer;

public final class ArrayBooleanConsumer implements Consumer {
    public final ArrayHandler owner;
    public final JSONArray array;
    public ArrayBooleanConsumer(ArrayHandler owner, JSONArray array) {
        this.owner = owner;
        this.array = array;
    }

    public final void accept(Object t) {
        ArrayHandler.onItemsConfirmed(this.owner, this.array, (Boolean) t);
    }
}
