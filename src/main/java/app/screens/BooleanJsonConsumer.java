/*
 * Forwards a Boolean callback result to Listener.onItemConfirmed with the owner and JSON object
 * captured at construction; accept casts its raw argument to Boolean.
 */
package app.screens;

import com.alibaba.fastjson2.JSONObject;

import java.util.function.Consumer;

public final class BooleanJsonConsumer implements Consumer {
    public final Listener owner;
    public final JSONObject json;
    public BooleanJsonConsumer(Listener owner, JSONObject json) {
        this.owner = owner;
        this.json = json;
    }

    public final void accept(Object t) {
        Listener.onItemConfirmed(this.owner, this.json, (Boolean) t);
    }
}
