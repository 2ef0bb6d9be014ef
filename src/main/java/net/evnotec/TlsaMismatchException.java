/*
 * Thrown with a fixed message when a certificate fails one TLSA record.
 */
package net.evnotec;

public final class TlsaMismatchException extends CertificateMismatchException {
    public TlsaMismatchException() {
        super("The TLSA RR does not match the certificate");
    }
}
