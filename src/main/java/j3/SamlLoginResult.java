package j3;

/**
 * What starting an identity-provider (SAML) login gives back: the samlLoginId the backend set as a
 * cookie and the location its Location header points the browser to. The ApiClient methods that
 * build it always pass kind 2.
 */
public final class SamlLoginResult {
    public final int kind;
    public String samlLoginId;
    public String location;

    public SamlLoginResult(int kind) {
        this.kind = kind;
    }
}
