/*
 * Signals that a certificate matched none of several TLSA records; the exception carries one fixed
 * message, whatever mismatches are passed in.
 */
package net.evnotec;

import java.util.Collections;
import java.util.LinkedList;

public final class MultipleTlsaMismatchException extends CertificateMismatchException {


    @SuppressWarnings("ReturnValueIgnored")
    public MultipleTlsaMismatchException(LinkedList<CertificateMismatchException> mismatches) {
        super("There where multiple CertificateMismatch exceptions because none of the TLSA RR does match the certificate");
        Collections.unmodifiableList(mismatches);
    }
}
