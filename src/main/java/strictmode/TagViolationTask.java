package strictmode;

import androidx.fragment.app.strictmode.FragmentStrictMode;
import androidx.fragment.app.strictmode.Violation;

/**
 * Runnable that keeps a tag and a violation and passes both to FragmentStrictMode.a when run.
 */
public final class TagViolationTask implements Runnable {
    public final String tag;
    public final Violation violation;

    public TagViolationTask(String tag, Violation violation) {
        this.tag = tag;
        this.violation = violation;
    }

    @Override
    public final void run() {
        FragmentStrictMode.a(this.tag, this.violation);
    }
}
