package strictmode;

import androidx.fragment.app.strictmode.FragmentStrictMode;
import androidx.fragment.app.strictmode.Violation;

/**
 * Runnable that keeps a tag and a violation and logs the violation for the tagged fragment and throws it when run (penalty death).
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
        android.util.Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in " + this.tag, this.violation);
        throw this.violation;
    }
}
