/*
 * Holds a download's progress percent, its display text and a speed figure, with every access
 * locked on the instance so a reader always sees a percent together with the text set with it.
 */
package com.valretro.download.core;

import java.io.Serializable;

/**
 * 下载进度描述
 */
public final class ProgressInfo implements Serializable {
    private int progress;//百分比
    private String progressText;//进度描述
    /**
     * Set by the tasks to the bytes gained over one 1.5-second sampling interval.
     */
    private long speed;

    public synchronized int getProgress() {
        return progress;
    }

    public String getProgressText() {
        synchronized (this) {
            return progressText;
        }
    }

    public long getSpeed() {
        synchronized (this) {
            return speed;
        }
    }

    public void setProgress(int progress, String progressText) {
        synchronized (this) {
            this.progress = progress;
            this.progressText = progressText;
        }
    }

    public void setSpeed(long speed) {
        synchronized (this) {
            this.speed = speed;
        }
    }
}
