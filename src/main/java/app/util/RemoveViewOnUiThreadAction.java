/*
 * Packs a view, its container and a follow-up Runnable so that ViewRemover.removeViewOnUiThread
 * can be run later as a plain Runnable; note the argument order is view first, unlike
 * RemoveViewAction.
 */
package app.util;

import android.view.View;
import android.view.ViewGroup;

public final class RemoveViewOnUiThreadAction implements Runnable {
  public final View view;
  public final ViewGroup container;
  public final Runnable action;

  public RemoveViewOnUiThreadAction(View view, ViewGroup container, Runnable action) {
    this.view = view;
    this.container = container;
    this.action = action;
  }

  @Override
  public final void run() {
    ViewRemover.removeViewOnUiThread(this.view, this.container, this.action);
  }
}
