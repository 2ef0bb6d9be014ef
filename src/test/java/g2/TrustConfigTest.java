package g2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.messaging.f_2;

import crash.CrashReport;

import e5.w_2;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's network security configuration trusts the backend replacement's certificate (issued
 * by the test CA) for localhost only, and a pin mismatch is reported and, when enforced, refused.
 */
@RunWith(RobolectricTestRunner.class)
public class TrustConfigTest {

    private Context context;
    private X509Certificate[] chain;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/backend/server.p12")) {
            store.load(in, "changeit".toCharArray());
        }
        String alias = store.aliases().nextElement();
        Certificate[] certificates = store.getCertificateChain(alias);
        chain = Arrays.copyOf(certificates, certificates.length, X509Certificate[].class);
    }

    private g_2 parseAppConfig() throws Exception {
        int resId = context.getResources().getIdentifier("network_security_config", "xml", context.getPackageName());
        return g_2.b(context, context.getResources().getXml(resId));
    }

    @Test
    public void backendCertificateIsTrustedForLocalhostOnly() throws Exception {
        g_2 configuration = parseAppConfig();
        // As GallaLio does for a build that is not debuggable: no debug-overrides.
        f_2.g(null, false, new w_2(context, "app", "1", "vendor"));

        b_2 localhost = null;
        for (b_2 policy : configuration.c) {
            if (policy.a.equals("localhost")) {
                localhost = policy;
            }
        }
        assertNotNull(localhost);
        new h2.c_2("localhost", localhost, f_2.b).checkServerTrusted(chain, "RSA");

        // A host without a policy gets the base trust manager, which does not know the test CA.
        try {
            f_2.b.checkServerTrusted(chain, "RSA");
            fail("the test CA must not be trusted for other hosts");
        } catch (CertificateException expected) {
        }
        assertNotNull(configuration.d);
    }

    @Test
    public void enforcedPinMismatchIsReportedAndRefused() throws Exception {
        final CrashReport[] received = new CrashReport[1];
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received[0] = (CrashReport) intent.getSerializableExtra("Report");
            }
        }, new IntentFilter(w_2.ACTION));
        f_2.g(null, false, new w_2(context, "app", "1", "vendor"));
        X509Certificate ca;
        try (InputStream in = new FileInputStream("stubs/backend/test_ca.pem")) {
            ca = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
        b_2 pinned = new b_2("localhost", false, Collections.singleton("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA="),
                null, true, new HashSet<>(Collections.singletonList(ca)));

        try {
            new h2.c_2("localhost", pinned, f_2.b).checkServerTrusted(chain, "RSA");
            fail("a pin mismatch must fail when pinning is enforced");
        } catch (CertificateException expected) {
        }
        ShadowLooper.idleMainLooper();
        assertNotNull(received[0]);
        assertEquals("FAILED_PINNING", received[0].validationResult);
        assertEquals("localhost", received[0].serverHostname);
    }
}
