package com.rensator.android.library.xmpp.extensions;

import java.io.IOException;
import java.text.ParseException;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.parsing.SmackParsingException;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.ParserUtils;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;
import org.json.JSONException;
import org.json.JSONObject;
import org.jxmpp.util.XmppDateTime;

/**
 * Parses the app's message extensions; register() puts it in Smack's ProviderManager for every
 * element and namespace it reads, before the first connection parses a stanza.
 */
public final class ExtensionProvider extends ExtensionElementProvider<ExtensionElement> {

	public static final String[] MUC_PAYLOADS = { "attachments", "conference", "request", "subjects", "settings", "sipcode", "members", "closed" };
	public static final String[] CHAT_PAYLOADS = { "attachments", "conference", "request" };

	public static boolean registered = false;

	public static synchronized void register() {
		if (registered) {
			return;
		}
		final ExtensionProvider provider = new ExtensionProvider();
		for (String element : new String[] { "liked", "deleted", "accepted", "rejected", "rule", "checksum" }) {
			ProviderManager.addExtensionProvider(element, "urn:xmpp:rensator", provider);
		}
		ProviderManager.addExtensionProvider("client", "urn:xmpp:rensator:client", provider);
		ProviderManager.addExtensionProvider("by", "urn:xmpp:rensator:client", provider);
		for (String element : new String[] { "call", "accept", "decline", "abort" }) {
			ProviderManager.addExtensionProvider(element, "urn:xmpp:rensator:conference", provider);
		}
		ProviderManager.addExtensionProvider("kicked", "http://jabber.org/protocol/muc#user", provider);
		ProviderManager.addExtensionProvider("geoloc", "http://jabber.org/protocol/geoloc", provider);
		for (String kind : MUC_PAYLOADS) {
			ProviderManager.addExtensionProvider("payload", "msrv:muc:message:" + kind, provider);
		}
		for (String kind : CHAT_PAYLOADS) {
			ProviderManager.addExtensionProvider("payload", "msrv:message:" + kind, provider);
		}
		ProviderManager.addExtensionProvider("answer", "msrv:muc:message:request", provider);
		ProviderManager.addExtensionProvider("answer", "msrv:message:request", provider);
		// replaces Smack's own pubsub event provider: the server's events carry the app's payload
		ProviderManager.addExtensionProvider("event", "http://jabber.org/protocol/pubsub#event", provider);
		registered = true;
	}

	@Override
	public final ExtensionElement parse(final XmlPullParser parser, final int initialDepth, final XmlEnvironment xmlEnvironment)
			throws XmlPullParserException, IOException, SmackParsingException {
		final String element = parser.getName();
		final String namespace = parser.getNamespace();
		final ExtensionElement extension;
		switch (element) {
			case "liked":
			case "deleted":
			case "accepted":
			case "rejected": {
				final String referenceId = parser.getAttributeValue("referenceId");
				final String userJid = parser.getAttributeValue("userJid");
				if (element.equals("liked")) {
					final LikedExtension liked = new LikedExtension(referenceId);
					liked.userJid = userJid;
					extension = liked;
				} else if (element.equals("deleted")) {
					final DeletedExtension deleted = new DeletedExtension(referenceId);
					deleted.userJid = userJid;
					extension = deleted;
				} else if (element.equals("accepted")) {
					final AcceptedExtension accepted = new AcceptedExtension(referenceId);
					accepted.userJid = userJid;
					extension = accepted;
				} else {
					final RejectedExtension rejected = new RejectedExtension(referenceId);
					rejected.userJid = userJid;
					extension = rejected;
				}
				break;
			}
			case "rule": {
				final String lifespan = parser.getAttributeValue("lifespan");
				try {
					extension = new RuleExtension(lifespan == null ? null : XmppDateTime.parseDate(lifespan));
				} catch (ParseException e) {
					throw new SmackParsingException.SmackTextParseException(e);
				}
				break;
			}
			case "checksum":
				return new ChecksumExtension(parser.nextText());
			case "client":
				return new ClientExtension(parser.nextText());
			case "by":
				return new ByJidExtension(parser.nextText());
			case "call":
				extension = new CallExtension();
				break;
			case "accept":
				extension = new AcceptExtension();
				break;
			case "decline":
				extension = new DeclineExtension();
				break;
			case "abort":
				extension = new AbortExtension();
				break;
			case "kicked":
				extension = new KickedExtension();
				break;
			case "geoloc": {
				final GeolocExtension geoloc = new GeolocExtension();
				while (parser.next() != XmlPullParser.Event.END_ELEMENT || parser.getDepth() != initialDepth) {
					if (parser.getEventType() == XmlPullParser.Event.START_ELEMENT) {
						if (parser.getName().equals("lat")) {
							geoloc.latitude = parser.nextText();
						} else if (parser.getName().equals("lon")) {
							geoloc.longitude = parser.nextText();
						}
					}
				}
				return geoloc;
			}
			case "answer":
				return new AnswerExtension(namespace, json(parser.nextText()));
			case "payload": {
				final JSONObject json = json(parser.nextText());
				switch (namespace.substring(namespace.lastIndexOf(':') + 1)) {
					case "attachments":
						return new AttachmentsExtension(namespace, json);
					case "conference":
						return new ConferencePayloadExtension(namespace, json);
					case "request":
						return new RequestExtension(namespace, json);
					case "subjects":
						return new SubjectExtension(namespace, json);
					case "settings":
						return new SettingsExtension(namespace, json);
					case "sipcode":
						return new SipCodeExtension(namespace, json);
					case "members":
						return new MembersExtension(namespace, json);
					default:
						return new ClosedExtension(namespace, json);
				}
			}
			default: {
				// the pubsub event: the JSON is the text of items/item/payload
				String text = null;
				while (parser.next() != XmlPullParser.Event.END_ELEMENT || parser.getDepth() != initialDepth) {
					if (parser.getEventType() == XmlPullParser.Event.START_ELEMENT && parser.getName().equals("payload")) {
						text = parser.nextText();
					}
				}
				return new PubSubExtension(json(text == null ? "{}" : text));
			}
		}
		ParserUtils.forwardToEndTagOfDepth(parser, initialDepth);
		return extension;
	}

	private static JSONObject json(final String text) throws SmackParsingException {
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			throw new SmackParsingException("Invalid JSON payload: " + e.getMessage());
		}
	}
}
