package com.rensator.android.library.xmpp.extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.parsing.SmackParsingException;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.junit.BeforeClass;
import org.junit.Test;

import types.MessageType;

/**
 * The stanzas the server and other clients send are parsed into the app's extensions, and what the
 * app sends parses back to the same values.
 */
public class ExtensionProviderTest {

    @BeforeClass
    public static void register() {
        ExtensionProvider.register();
    }

    private static Message parse(String children) throws Exception {
        return PacketParserUtils.parseStanza("<message xmlns='jabber:client' from='room@conference.localhost/bob@localhost' "
                + "to='alice@localhost/android' type='groupchat' id='ref-1'>" + children + "</message>");
    }

    @Test
    public void serverPayloadsAreParsed() throws Exception {
        Message message = parse("<payload xmlns='msrv:muc:message:subjects'>{\"userJid\":\"bob@localhost\",\"oldSubject\":\"Old\",\"newSubject\":\"New\"}</payload>"
                + "<payload xmlns='msrv:muc:message:conference'>{\"userJid\":\"bob@localhost\",\"messageType\":\"CONFERENCE_STARTED\",\"roomId\":\"r1\"}</payload>"
                + "<event xmlns='http://jabber.org/protocol/pubsub#event'><items node='msrv:events'><item id='ref-9'>"
                + "<payload xmlns='msrv:event'>{\"messageReferenceId\":\"ref-9\",\"chatJid\":\"room@conference.localhost\",\"eventType\":6,\"byJid\":\"bob@localhost\",\"date\":1000,\"answers\":[\"yes\"]}</payload>"
                + "</item></items></event>");

        SubjectExtension subject = (SubjectExtension) message.getExtension("payload", "msrv:muc:message:subjects");
        assertEquals("bob@localhost", subject.userJid);
        assertEquals("New", subject.newSubject);
        ConferencePayloadExtension conference = (ConferencePayloadExtension) message.getExtension("payload", "msrv:muc:message:conference");
        assertEquals(MessageType.CONFERENCE_STARTED, conference.messageType);
        assertEquals("r1", conference.roomId);
        PubSubExtension event = (PubSubExtension) message.getExtension("event", "http://jabber.org/protocol/pubsub#event");
        assertEquals(6, event.eventType);
        assertEquals("room@conference.localhost", event.chatJid);
        assertEquals(1000L, event.date.getTime());
        assertEquals(Arrays.asList("yes"), event.answers);
    }

    @Test
    public void sentExtensionsParseBack() throws Exception {
        GeolocExtension geoloc = new GeolocExtension();
        geoloc.latitude = "52.1";
        geoloc.longitude = "4.3";
        Message message = parse(new LikedExtension("ref-2").toXML().toString()
                + new AnswerExtension("ref-3", Arrays.asList("a", "b"), true).toXML()
                + new ByJidExtension("carol@localhost").toXML() + geoloc.toXML());

        assertEquals("ref-2", ((LikedExtension) message.getExtension("liked", "urn:xmpp:rensator")).referenceId);
        AnswerExtension answer = (AnswerExtension) message.getExtension("answer", "msrv:muc:message:request");
        assertEquals("ref-3", answer.referenceId);
        assertEquals(Arrays.asList("a", "b"), answer.answers);
        assertEquals("carol@localhost", ((ByJidExtension) message.getExtension("by", "urn:xmpp:rensator:client")).byJid);
        assertEquals("4.3", ((GeolocExtension) message.getExtension("geoloc", "http://jabber.org/protocol/geoloc")).longitude);
    }

    @Test
    public void brokenPayloadIsRefused() throws Exception {
        try {
            parse("<payload xmlns='msrv:muc:message:members'>{\"addedUserJids\": [</payload>");
        } catch (SmackParsingException e) {
            assertTrue(e.getMessage().startsWith("Invalid JSON payload"));
            return;
        }
        throw new AssertionError("a broken payload was accepted");
    }
}
