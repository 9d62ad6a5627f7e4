package app.screens;

/**
 * Runnable wrapper that selects the engine given by option on the captured listener.
 */
public final class SelectEngineTask implements Runnable {

    public final EngineItemListener literal;
    public final long option;

    public SelectEngineTask(EngineItemListener engineActivity, long option) {
        this.literal = engineActivity;
        this.option = option;
    }

    @Override
    public final void run() {
        EngineItemListener.selectEngineFrom(this.literal, this.option);
    }
}
