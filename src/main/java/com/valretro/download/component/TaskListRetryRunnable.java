/*
 * Runnable that keeps a presenter, an activity caller and a task id, and on run passes all three
 * to the static TaskListPresenter.retryTask.
 */
package com.valretro.download.component;

import app.activity.ActivityCaller;

public final class TaskListRetryRunnable implements Runnable {
  public final TaskListPresenter owner;
  public final ActivityCaller caller;
  public final long id;

  public TaskListRetryRunnable(TaskListPresenter owner, ActivityCaller caller, long id) {
    this.owner = owner;
    this.caller = caller;
    this.id = id;
  }

  @Override
  public final void run() {
    TaskListPresenter.retryTask(owner, caller, id);
  }
}
