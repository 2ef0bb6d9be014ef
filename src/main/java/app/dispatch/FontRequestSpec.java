package app.dispatch;

import java.util.List;

/**
 * A downloadable font to ask a font provider for: the provider's content authority and package,
 * the query it understands, and the signing certificates its package must carry (any one set of
 * them).
 */
public final class FontRequestSpec {

    public final String providerAuthority;
    public final String providerPackage;
    public final String query;
    public final List<List<byte[]>> certificates;

    public FontRequestSpec(String providerAuthority, String providerPackage, String query, List<List<byte[]>> certificates) {
        this.providerAuthority = providerAuthority;
        this.providerPackage = providerPackage;
        this.query = query;
        this.certificates = certificates;
    }
}
