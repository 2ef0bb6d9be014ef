package com.rensator.android.library.xmpp.extensions;

import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.XmlStringBuilder;
import org.json.JSONObject;

/**
 * A message event the server publishes to the members of a chat (a pubsub notification):
 * &lt;event xmlns='http://jabber.org/protocol/pubsub#event'&gt;&lt;items node='msrv:events'&gt;&lt;item id='referenceId'&gt;
 * &lt;payload xmlns='msrv:event'&gt;{"messageReferenceId", "chatJid", "eventType", "byJid", "date": ms, "answers": [..]}&lt;/payload&gt;
 * &lt;/item&gt;&lt;/items&gt;&lt;/event&gt;. eventType: 0 or 1 new message, 2 liked, 3 deleted, 4 accepted, 5 rejected,
 * 6 answered, 7 new message; date is the server's time of the event.
 */
public final class PubSubExtension implements ExtensionElement {

	public final JSONObject json;
	public final String messageReferenceId;
	public final String chatJid;
	public final int eventType;
	public final String byJid;
	public final Date date;
	public final List<String> answers;

	public PubSubExtension(final JSONObject json) {
		this.json = json;
		messageReferenceId = PayloadExtension.string(json, "messageReferenceId");
		chatJid = PayloadExtension.string(json, "chatJid");
		eventType = json.optInt("eventType");
		byJid = PayloadExtension.string(json, "byJid");
		date = json.has("date") ? new Date(json.optLong("date")) : null;
		answers = PayloadExtension.strings(json, "answers");
	}

	@Override
	public final String getElementName() {
		return "event";
	}

	@Override
	public final String getNamespace() {
		return "http://jabber.org/protocol/pubsub#event";
	}

	@Override
	public final CharSequence toXML(final XmlEnvironment enclosingNamespace) {
		final XmlStringBuilder xml = new XmlStringBuilder(this, enclosingNamespace).rightAngleBracket();
		xml.halfOpenElement("items").attribute("node", "msrv:events").rightAngleBracket();
		xml.halfOpenElement("item").optAttribute("id", messageReferenceId).rightAngleBracket();
		xml.halfOpenElement("payload").xmlnsAttribute("msrv:event").rightAngleBracket().escape(json.toString()).closeElement("payload");
		return xml.closeElement("item").closeElement("items").closeElement(this);
	}
}
