package app.screens;

/**
 * Runnable wrapper that selects the engine given by id on the captured listener.
 */
public final class SelectEngineTask implements Runnable {

    public final EngineItemListener owner;
    public final long id;

    public SelectEngineTask(EngineItemListener listener, long id) {
        this.owner = listener;
        this.id = id;
    }

    @Override
    public final void run() {
        EngineItemListener.selectEngineFrom(this.owner, this.id);
    }
}
