/*
 * Removes a child view from a ViewGroup and then runs an optional callback. removeView does this
 * directly on the calling thread; the other two entry points hand the work to action objects run
 * on the view's activity UI thread or posted to the group's queue.
 */
package app.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class ViewRemover {

    public static void removeViewOnUiThread(View view,
                                        ViewGroup viewGroup, Runnable listener) {
        removeViewOnActivity(view, viewGroup, listener);

    }

    public static void removeView(ViewGroup viewGroup, View child, Runnable runnable) {
        doRemoveView(viewGroup, child, runnable);
    }

    private static void doRemoveView(ViewGroup viewGroup,
                              View view, Runnable listener) {
        viewGroup. removeView(view);
        if (listener != null) {
            listener.run();
        }
    }

    private static void removeViewOnActivity(View view,
                                         ViewGroup viewGroup, Runnable listener) {

        // The view's context must be an Activity; any other context fails this cast.
        UiThreadRunner.runOnUiThread((Activity) view.getContext(),
                new RemoveViewAction(viewGroup, view, listener));
    }


    public static void removeViewPosted(ViewGroup viewGroup,
                                        View view, Runnable listener) {

        viewGroup.post(new RemoveViewOnUiThreadAction(view, viewGroup, listener));
    }



}
