/*
 * Adapts the confirm dialog's raw Consumer callback to RestartSwitchListener by casting the
 * argument to Boolean and forwarding it to onRestartConfirmed.
 */
package app.screens;

import java.util.function.Consumer;

public final class RestartConsumer implements Consumer {
     public final RestartSwitchListener owner;

     public  RestartConsumer(RestartSwitchListener owner) {
         this.owner=owner;
     }

     @Override
     public final void accept(Object confirmed) {
         RestartSwitchListener.onRestartConfirmed(this.owner, (Boolean)confirmed);
     }
}
