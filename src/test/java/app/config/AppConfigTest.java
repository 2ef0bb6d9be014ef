package app.config;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/**
 * The server the app talks to comes from the system properties, not from the obscured build
 * values, which stay unreadable.
 */
public class AppConfigTest {
    /** The port the run was given (-Dmessenger.xmpp.port), which later tests still need. */
    private final String runPort = System.getProperty(AppConfig.XMPP_PORT_PROPERTY);

    @After
    public void reset() {
        System.clearProperty(AppConfig.SERVER_URL_PROPERTY);
        if (runPort == null) System.clearProperty(AppConfig.XMPP_PORT_PROPERTY);
        else System.setProperty(AppConfig.XMPP_PORT_PROPERTY, runPort);
        AppConfig.instance = null;
    }

    @Test
    public void serverComesFromTheSetting() {
        System.setProperty(AppConfig.SERVER_URL_PROPERTY, "https://localhost:9443/msrv/");
        System.setProperty(AppConfig.XMPP_PORT_PROPERTY, "15222");
        AppConfig.instance = null;

        AppConfig config = AppConfig.getInstance();

        assertEquals("https://localhost:9443/msrv/", AppConfig.getConfig().serverUrl);
        assertEquals(15222, config.xmppPort);
    }
}
