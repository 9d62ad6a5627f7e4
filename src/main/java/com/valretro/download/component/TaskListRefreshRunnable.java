/*
 * Runnable that hands its TaskListRefresher to the static TaskListRefresher.refresh when run.
 */
package com.valretro.download.component;

public final class TaskListRefreshRunnable implements Runnable {
  public final TaskListRefresher owner;

  public TaskListRefreshRunnable(TaskListRefresher owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    TaskListRefresher.refresh(owner);
  }
}
