package app.auth;

/**
 * STAND-IN for the store purchase check (Google Play billing is not available here). It carries
 * the verified Play purchase (signature and signed purchase data) that the backend checks and
 * that BaseApplication.isPro reads. This stand-in never holds a purchase, so it answers unpaid;
 * nothing in the app's code sets one. Only test code may mark it paid, by setting the private
 * field {@code purchase} reflectively.
 */
public final class GoogleSignInHelper {

    /** {signature, signedData} of the verified purchase; null while unpaid. */
    private static volatile String[] purchase;

    private GoogleSignInHelper() {
    }

    /** True when a verified store purchase is present. */
    public static boolean isSignedIn() {
        return purchase != null;
    }

    /** The purchase's signature, or null when unpaid. */
    public static String getSignature() {
        String[] p = purchase;
        return p == null ? null : p[0];
    }

    /** The signed purchase data, or null when unpaid. */
    public static String getSignedData() {
        String[] p = purchase;
        return p == null ? null : p[1];
    }
}
