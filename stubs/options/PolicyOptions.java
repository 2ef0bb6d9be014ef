// Stands in for gms sign-in options: DEFAULT, what an account request without options gets (no
// offline access, no id token, no forced consent). Nothing reads the options here.
package options;

public final class PolicyOptions {
    public static final PolicyOptions DEFAULT = new PolicyOptions();

    private PolicyOptions() {
    }
}
