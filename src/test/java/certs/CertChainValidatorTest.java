package certs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.internal.tls.BasicTrustRootIndex;

import org.junit.Before;
import org.junit.Test;

/**
 * Chain building and host matching against the backend replacement's certificate (CN=localhost,
 * issued by the test CA).
 */
public class CertChainValidatorTest {

    private X509Certificate leaf;
    private X509Certificate ca;

    @Before
    public void loadChain() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/backend/server.p12")) {
            store.load(in, "changeit".toCharArray());
        }
        String alias = store.aliases().nextElement();
        Certificate[] chain = store.getCertificateChain(alias);
        leaf = (X509Certificate) chain[0];
        ca = (X509Certificate) chain[chain.length - 1];
    }

    @Test
    public void peerChainEndsAtTrustedAnchor() throws Exception {
        CertChainValidator validator = new CertChainValidator(new BasicTrustRootIndex(ca));
        List cleaned = validator.clean(Arrays.asList(leaf), "localhost");
        assertEquals(Arrays.asList(leaf, ca), cleaned);
    }

    @Test
    public void untrustedChainIsRefused() {
        CertChainValidator validator = new CertChainValidator(cert -> null);
        try {
            validator.clean(Arrays.asList(leaf, ca), "localhost");
            fail("a chain without a trust anchor must be refused");
        } catch (SSLPeerUnverifiedException expected) {
            assertTrue(expected.getMessage().startsWith("Failed to find a trusted cert"));
        }
    }

    @Test
    public void hostMustBeNamedInTheCertificate() {
        assertTrue(CertHostnameVerifier.matches2("localhost", leaf));
        assertTrue(CertHostnameVerifier.matches2("127.0.0.1", leaf));
        assertFalse(CertHostnameVerifier.matches2("127.0.0.2", leaf));
        assertFalse(CertHostnameVerifier.matches2("example.org", leaf));
        assertEquals(Collections.singletonList("127.0.0.1"), CertHostnameVerifier.getSubjectAltNamesOfType(leaf, 7));
    }
}
