/*
 * Runnable that saves the captured script editor through ScriptEditActivity.performSave.
 */
package app.screens;

public final class SaveTask implements Runnable {
    public final ScriptEditActivity activity;

    public SaveTask(ScriptEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        ScriptEditActivity.performSave(this.activity);
    }
}
