package com.rensator.android.library.xmpp.extensions;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * A like of the message with referenceId, sent to the chat as
 * &lt;liked xmlns='urn:xmpp:rensator' referenceId='…'/&gt;. userJid, the user it comes from, is read
 * when the stanza carries it.
 */
public final class LikedExtension implements ExtensionElement {

	public final String referenceId;
	public String userJid;

	public LikedExtension(final String referenceId) {
		this.referenceId = referenceId;
	}

	@Override
	public final String getElementName() {
		return "liked";
	}

	@Override
	public final String getNamespace() {
		return "urn:xmpp:rensator";
	}

	@Override
	public final CharSequence toXML(final XmlEnvironment enclosingNamespace) {
		return new XmlStringBuilder(this, enclosingNamespace).optAttribute("referenceId", referenceId).optAttribute("userJid", userJid).closeEmptyElement();
	}
}
