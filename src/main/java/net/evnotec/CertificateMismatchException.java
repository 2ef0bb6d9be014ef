/*
 * Abstract CertificateException base for mismatch errors; subclasses pass a fixed message up.
 */
package net.evnotec;

import java.security.cert.CertificateException;

public abstract class CertificateMismatchException extends CertificateException {

    protected CertificateMismatchException(String message) {
        super(message);
    }
}
