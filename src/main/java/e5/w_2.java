package e5;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import crash.CrashReport;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * GallaLio's reporter: a failed certificate validation is broadcast in-process (local broadcast
 * "com.datatheorem.android.gallalio.reporting.BackgroundReporter:REPORT_VALIDATION_EVENT", the
 * report under "Report"), where the app's receiver picks it up.
 */
public final class w_2 {
    public static final String ACTION = "com.datatheorem.android.gallalio.reporting.BackgroundReporter:REPORT_VALIDATION_EVENT";

    public final Context a;
    public final String b;
    public final String c;
    public final String d;

    public w_2(Context context, String appPackageName, String appVersion, String appVendorId) {
        this.a = context;
        this.b = appPackageName;
        this.c = appVersion;
        this.d = appVendorId;
    }

    public final void pinValidationFailed(String serverHostname, int serverPort, List<X509Certificate> servedChain,
            List<X509Certificate> validatedChain, g2.b_2 policy, String validationResult) {
        Set<String> knownPins = new HashSet<>();
        for (String pin : policy.c) {
            knownPins.add("pin-sha256=\"" + pin + "\"");
        }
        CrashReport report = new CrashReport(this.b, this.c, policy.a, policy.b, policy.e, serverHostname,
                serverPort, new Date(), toPem(servedChain), toPem(validatedChain), knownPins, validationResult);
        Intent intent = new Intent(ACTION);
        intent.putExtra("Report", report);
        LocalBroadcastManager.getInstance(this.a.getApplicationContext()).sendBroadcast(intent);
    }

    private static List<String> toPem(List<X509Certificate> chain) {
        List<String> pems = new ArrayList<>();
        for (X509Certificate certificate : chain) {
            try {
                pems.add("-----BEGIN CERTIFICATE-----\n"
                        + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(certificate.getEncoded())
                        + "\n-----END CERTIFICATE-----");
            } catch (CertificateEncodingException e) {
                pems.add(certificate.toString());
            }
        }
        return pems;
    }
}
