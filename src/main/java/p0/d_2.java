package p0;

/**
 * Thrown by GallaLio when the network security configuration can't be used: missing from the
 * manifest, unparseable, or naming certificates that can't be loaded.
 */
public final class d_2 extends RuntimeException {
    public d_2(String message) {
        super(message);
    }
}
