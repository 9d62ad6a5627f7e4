/*
 * Runnable that hands its stored value to the handler's showLink when run, so that call can be
 * posted or deferred with its argument already bound.
 */
package app.screens;

public final class ForwardingRunnable implements Runnable {
     
     public final MediaItemListener handler;
     public final String value;

     public  ForwardingRunnable(MediaItemListener handler,String value) {
         this.handler=handler;
         this.value=value;
     }

     @Override
     public final void run() {
         this.handler.showLink(this.value);
     }
}
