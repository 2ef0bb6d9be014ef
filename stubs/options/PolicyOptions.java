// Stands in for gms sign-in options: DEFAULT asks for no offline access, no id token and no
// forced consent, which is what an account request without options gets.
package options;

public final class PolicyOptions {
    public static final PolicyOptions DEFAULT = new PolicyOptions(false, false, false);

    public final boolean offlineAccessRequested;
    public final boolean idTokenRequested;
    public final boolean forceCodeForRefreshToken;

    public PolicyOptions(boolean offlineAccessRequested, boolean idTokenRequested, boolean forceCodeForRefreshToken) {
        this.offlineAccessRequested = offlineAccessRequested;
        this.idTokenRequested = idTokenRequested;
        this.forceCodeForRefreshToken = forceCodeForRefreshToken;
    }
}
