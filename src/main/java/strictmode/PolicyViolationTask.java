package strictmode;

import androidx.fragment.app.strictmode.FragmentStrictMode;
import androidx.fragment.app.strictmode.Violation;

/**
 * Runnable that keeps a policy and a violation and hands the violation to the policy's listener when run.
 */
public final class PolicyViolationTask implements Runnable {
    public final FragmentStrictMode.Policy policy;
    public final Violation violation;

    public PolicyViolationTask(FragmentStrictMode.Policy policy, Violation violation) {
        this.policy = policy;
        this.violation = violation;
    }

    @Override
    public final void run() {
        this.policy.getListener$fragment_release().onViolation(this.violation);
    }
}
