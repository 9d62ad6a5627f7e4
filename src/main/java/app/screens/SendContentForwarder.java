/*
 * Adapts DeviceListView's send listener to SendContentActivity: each value is cast to a String
 * client id and passed to sendTo.
 */
package app.screens;

import java.util.function.Consumer;

public final class SendContentForwarder implements Consumer {
    public final SendContentActivity owner;

    public SendContentForwarder(SendContentActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void accept(Object clientId) {
        SendContentActivity.sendTo(owner, (String) clientId);
    }
}
