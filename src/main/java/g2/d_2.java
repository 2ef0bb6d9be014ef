package g2;

/**
 * Checks that a string is a usable host name before a trust manager is picked for it: labels of
 * letters, digits and inner hyphens, at most 63 characters each and 253 in all. d asks for a
 * top-level label of two or more letters; e, the one lookups use, also takes local names such as
 * "localhost" and IPv4 literals such as "127.0.0.1", which the network configuration may name.
 */
public final class d_2 {
    public static final d_2 d = new d_2(false);
    public static d_2 e = new d_2(true);

    public final boolean a;

    public d_2(boolean allowLocal) {
        this.a = allowLocal;
    }

    public final boolean e(String domain) {
        if (domain == null) {
            return false;
        }
        // A fully qualified name may end with a dot.
        if (domain.endsWith(".")) {
            domain = domain.substring(0, domain.length() - 1);
        }
        if (domain.isEmpty() || domain.length() > 253) {
            return false;
        }
        if (isIpv4(domain)) {
            return this.a;
        }
        String[] labels = domain.split("\\.", -1);
        for (String label : labels) {
            if (!label.matches("[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?")) {
                return false;
            }
        }
        if (labels.length == 1) {
            return this.a;
        }
        return labels[labels.length - 1].matches("[A-Za-z]{2,63}");
    }

    private static boolean isIpv4(String domain) {
        String[] parts = domain.split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (String part : parts) {
            if (!part.matches("[0-9]{1,3}") || Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }
}
