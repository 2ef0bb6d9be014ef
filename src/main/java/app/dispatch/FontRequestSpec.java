package app.dispatch;

import java.util.List;

/**
 * A downloadable font to ask a font provider for: the provider's content authority and package,
 * the query it understands, and the signing certificates its package must carry (any one set of
 * them). The app makes no request of its own.
 */
public final class FontRequestSpec {

    public String providerAuthority;
    public String providerPackage;
    public String query;
    public List<List<byte[]>> certificates;
}
