package app.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * A Runnable that passes its container, view and action to ViewRemover.removeView when run.
 */
public final class RemoveViewAction implements Runnable {
  public final ViewGroup container;
  public final View view;
  public final Runnable action;

  public RemoveViewAction(ViewGroup container, View view, Runnable action) {
    this.container = container;
    this.view = view;
    this.action = action;
  }

  @Override
  public final void run() {
    ViewRemover.removeView(this.container, this.view, this.action);
  }
}
