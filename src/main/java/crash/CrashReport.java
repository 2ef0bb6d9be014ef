package crash;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * A certificate pin validation failure, as the gallalio reporter broadcasts it under the extra
 * "Report": the host that was pinned, the chain the server served, the chain that validated and
 * the pins that were expected. toString gives them as a few "what: value" lines.
 */
public final class CrashReport implements Serializable {

    private static final long serialVersionUID = 1L;

    public final String appBundleId;
    public final String appVersion;
    public final String notedHostname;
    public final boolean includeSubdomains;
    public final boolean enforcePinning;
    public final String serverHostname;
    public final int serverPort;
    public final Date dateTime;
    /** PEM of each certificate, leaf first. */
    public final List<String> servedCertificateChain;
    public final List<String> validatedCertificateChain;
    /** Expected pins, each "pin-sha256=\"<base64>\"". */
    public final Set<String> knownPins;
    public final String validationResult;

    public CrashReport(String appBundleId, String appVersion, String notedHostname,
            boolean includeSubdomains, boolean enforcePinning, String serverHostname, int serverPort,
            Date dateTime, List<String> servedCertificateChain,
            List<String> validatedCertificateChain, Set<String> knownPins,
            String validationResult) {
        this.appBundleId = appBundleId;
        this.appVersion = appVersion;
        this.notedHostname = notedHostname;
        this.includeSubdomains = includeSubdomains;
        this.enforcePinning = enforcePinning;
        this.serverHostname = serverHostname;
        this.serverPort = serverPort;
        this.dateTime = dateTime;
        this.servedCertificateChain = servedCertificateChain;
        this.validatedCertificateChain = validatedCertificateChain;
        this.knownPins = knownPins;
        this.validationResult = validationResult;
    }

    @Override
    public String toString() {
        return "app: " + appBundleId + " " + appVersion
                + "\npolicy of: " + notedHostname + (includeSubdomains ? " and its subdomains" : "")
                + (enforcePinning ? ", pins enforced" : ", pins reported only")
                + "\nserver: " + serverHostname + ":" + serverPort + " at " + dateTime
                + "\nchain served: " + servedCertificateChain
                + "\nchain trusted: " + validatedCertificateChain
                + "\npins expected: " + knownPins
                + "\noutcome: " + validationResult;
    }
}
