// Stands in for the messenger backend's own XMPP client (part of the backend replacement, stubs/backend).
package backend;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;

/**
 * The stanzas the server originates: it logs in to the XMPP server (prosody, port from
 * messenger.xmpp.port) as its own account and sends the payload messages of a thread's changes
 * (msrv:muc:message:subjects, settings, members) to the thread's room, which it joins as "msrv",
 * and those of messages with files (msrv:muc:message:attachments, or msrv:message:attachments to
 * the other side of a 1:1 conversation).
 * Sends run one after another off the caller's thread; without a running XMPP server nothing is sent.
 */
final class ServerXmpp {
    private final Backend backend;
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private XMPPTCPConnection connection;

    ServerXmpp(Backend backend) {
        this.backend = backend;
    }

    /** Sends a payload message in the namespace to the room; the payload is written as JSON. */
    void roomPayload(String roomJid, String namespace, Map<String, Object> payload) {
        payload(roomJid, null, UUID.randomUUID().toString(), namespace.substring(namespace.lastIndexOf(':') + 1), null, namespace, payload);
    }

    /**
     * Sends a payload message with the stanza id, body and the sender's checksum of it (where there
     * is one) to the room, or, where userJid is given, as a chat message to that user (a 1:1
     * conversation's payloads).
     */
    void payload(String roomJid, String userJid, String id, String body, String checksum, String namespace, Map<String, Object> payload) {
        if (!new java.io.File(backend.xmppRoot, "data").isDirectory()) return;
        sender.execute(() -> {
            try {
                Message message;
                if (userJid != null) {
                    message = new Message(JidCreate.entityBareFrom(userJid), Message.Type.chat);
                } else {
                    MultiUserChat room = MultiUserChatManager.getInstanceFor(connection()).getMultiUserChat(JidCreate.entityBareFrom(roomJid));
                    if (!room.isJoined()) room.join(room.getEnterConfigurationBuilder(Resourcepart.from("msrv")).requestNoHistory().build());
                    message = room.createMessage();
                }
                message.setStanzaId(id);
                message.setBody(body);
                message.addExtension(StandardExtensionElement.builder("payload", namespace).setText(Json.write(payload)).build());
                if (checksum != null) message.addExtension(StandardExtensionElement.builder("checksum", "urn:xmpp:rensator").setText(checksum).build());
                connection().sendStanza(message);
            } catch (Exception e) {
                System.err.println("ServerXmpp: " + namespace + " to " + (userJid != null ? userJid : roomJid) + " not sent: " + e);
            }
        });
    }

    private XMPPTCPConnection connection() throws Exception {
        if (connection != null && connection.isAuthenticated()) return connection;
        byte[] secret = new byte[12];
        new SecureRandom().nextBytes(secret);
        String password = Base64.getEncoder().encodeToString(secret);
        backend.registerXmpp("msrv@" + backend.domain, password);
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        try (InputStream in = new FileInputStream(System.getProperty("backend.ca", "stubs/backend/test_ca.pem"))) {
            trusted.setCertificateEntry("ca", CertificateFactory.getInstance("X.509").generateCertificate(in));
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(backend.domain).setHostAddress(InetAddress.getLoopbackAddress())
                .setPort(Integer.getInteger("messenger.xmpp.port", 5222))
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                .setCustomX509TrustManager((X509TrustManager) trust.getTrustManagers()[0]).build());
        connection.connect().login("msrv", password, Resourcepart.from("backend-" + UUID.randomUUID()));
        return connection;
    }

    void stop() {
        sender.shutdown();
        if (connection != null) connection.disconnect();
    }
}
