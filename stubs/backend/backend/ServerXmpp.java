// Stands in for the messenger backend's own XMPP link (part of the backend replacement, stubs/backend).
package backend;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;

/**
 * The stanzas the server originates (payload messages, invitations, call signalling) go out over
 * one plain Smack connection of a service account, "msrv" on the backend's domain, on loopback at
 * the port of the messenger.xmpp.port property (5222 when unset). The account is registered through
 * stubs/prosody/prosodyctl.sh when the backend starts, as the backend registers its users. Stanzas
 * are sent in the order given, on a thread of their own, so that an RPC never waits for the XMPP server;
 * without a running prosody (no data folder) nothing is sent. Payload messages go to a thread's room
 * (subjects, settings, members, files) or, for a 1:1 conversation's files, to the other side. The
 * same link takes the copies of the users' messages that the XMPP server hands the account.
 */
public final class ServerXmpp {
    public static final String ACCOUNT = "msrv";

    private final Backend backend;
    private final ExecutorService sender = Executors.newSingleThreadExecutor(r -> {
        java.lang.Thread thread = new java.lang.Thread(r, "backend-xmpp");
        thread.setDaemon(true);
        return thread;
    });
    private XMPPTCPConnection connection;

    ServerXmpp(Backend backend) {
        this.backend = backend;
    }

    /** Sends a stanza to a user (its to names the jid) as the server. */
    public void send(Message message) {
        sender.execute(() -> {
            try {
                XMPPTCPConnection link = connection();
                if (link != null) link.sendStanza(message);
            } catch (Exception e) {
                System.err.println("backend: stanza not sent: " + e);
            }
        });
    }

    /**
     * Posts a groupchat message into a room as the member with this nick: the room module
     * (stubs/prosody/mod_post_as.lua) takes the service account's message with a post-as element
     * and hands it to the occupants from room/nick.
     */
    public void sendToRoom(String roomJid, String nick, Message message) throws Exception {
        message.setType(Message.Type.groupchat);
        message.setTo(JidCreate.entityBareFrom(roomJid));
        message.addExtension(StandardExtensionElement.builder("post-as", "stubs:prosody").addAttribute("nick", nick).build());
        send(message);
    }

    /**
     * Sends a payload message in the namespace to the room, as the member that the payload's userJid
     * names (the one who made the change); the payload is written as JSON.
     */
    void roomPayload(String roomJid, String namespace, Map<String, Object> payload) {
        payload(roomJid, null, UUID.randomUUID().toString(), namespace.substring(namespace.lastIndexOf(':') + 1), null, namespace, payload);
    }

    /**
     * Sends a payload message with the stanza id, body and the sender's checksum of it (where there
     * is one) to the room as the member that the payload's userJid names, or, where userJid is
     * given, as a chat message to that user (a 1:1 conversation's payloads).
     */
    void payload(String roomJid, String userJid, String id, String body, String checksum, String namespace, Map<String, Object> payload) {
        try {
            Message message = new Message();
            message.setStanzaId(id);
            message.setBody(body);
            message.addExtension(StandardExtensionElement.builder("payload", namespace).setText(Json.write(payload)).build());
            if (checksum != null) message.addExtension(StandardExtensionElement.builder("checksum", "urn:xmpp:rensator").setText(checksum).build());
            if (userJid != null) {
                message.setType(Message.Type.chat);
                message.setTo(JidCreate.entityBareFrom(userJid));
                send(message);
            } else {
                sendToRoom(roomJid, String.valueOf(payload.get("userJid")), message);
            }
        } catch (Exception e) {
            System.err.println("backend: " + namespace + " to " + (userJid != null ? userJid : roomJid) + " not sent: " + e);
        }
    }

    /** Connects now, so that the copies of the messages that pass the XMPP server reach the backend from the start. */
    void connect() {
        sender.execute(() -> {
            try {
                connection();
            } catch (Exception e) {
                System.err.println("backend: no XMPP link: " + e);
            }
        });
    }

    private synchronized XMPPTCPConnection connection() throws Exception {
        if (connection != null && connection.isAuthenticated()) return connection;
        if (!new java.io.File(backend.xmppRoot, "data").isDirectory()) return null;
        String password = UUID.randomUUID().toString();
        backend.registerXmpp(ACCOUNT + "@" + backend.domain, password);
        connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(backend.domain)
                .setHostAddress(InetAddress.getLoopbackAddress())
                .setPort(Integer.parseInt(System.getProperty("messenger.xmpp.port", "5222")))
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                .setCustomX509TrustManager(trustManager())
                .build());
        // the copy of each message that passes the XMPP server (stubs/prosody/mod_copy_to_service.lua),
        // in the order it passed
        connection.addSyncStanzaListener(stanza -> backend.keep(((StandardExtensionElement) stanza.getExtension("copy", "stubs:prosody"))
                .getFirstElement("message", "jabber:client")), stanza -> stanza.getFrom() != null && !stanza.getFrom().hasLocalpart()
                && stanza.getExtension("copy", "stubs:prosody") != null);
        connection.connect().login(ACCOUNT, password, Resourcepart.from("backend"));
        return connection;
    }

    /** The test CA that issued the server certificate (stubs/backend/test_ca.pem). */
    private static X509TrustManager trustManager() throws Exception {
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        store.load(null, null);
        try (InputStream in = new FileInputStream(System.getProperty("backend.ca", "stubs/backend/test_ca.pem"))) {
            store.setCertificateEntry("test-ca", CertificateFactory.getInstance("X.509").generateCertificate(in));
        }
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(store);
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) return (X509TrustManager) manager;
        }
        throw new IllegalStateException("no trust manager");
    }

    /** Ends the connection; the next stanza connects again. */
    public synchronized void close() {
        if (connection != null) connection.disconnect();
        connection = null;
    }
}
