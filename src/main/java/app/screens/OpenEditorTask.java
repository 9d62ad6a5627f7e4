package app.screens;

/**
 * Runnable wrapper that opens the editor for the engine given by option.
 */
public final class OpenEditorTask implements Runnable {

    public final EngineItemListener literal;
    public final long option;

    public OpenEditorTask(EngineItemListener engineActivity, long option) {
        this.literal = engineActivity;
        this.option = option;
    }

    @Override
    public final void run() {
        EngineItemListener.openEditorFrom(this.literal, this.option);
    }
}
