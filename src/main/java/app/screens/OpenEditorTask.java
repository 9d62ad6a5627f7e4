package app.screens;

/**
 * Runnable wrapper that opens the editor for the engine given by id.
 */
public final class OpenEditorTask implements Runnable {

    public final EngineItemListener owner;
    public final long id;

    public OpenEditorTask(EngineItemListener listener, long id) {
        this.owner = listener;
        this.id = id;
    }

    @Override
    public final void run() {
        EngineItemListener.openEditorFrom(this.owner, this.id);
    }
}
