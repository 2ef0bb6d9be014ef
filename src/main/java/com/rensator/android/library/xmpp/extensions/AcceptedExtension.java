package com.rensator.android.library.xmpp.extensions;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * The acceptance of the verification request with referenceId, sent to the chat as
 * &lt;accepted xmlns='urn:xmpp:rensator' referenceId='…'/&gt;. userJid, the user it comes from, is read
 * when the stanza carries it.
 */
public final class AcceptedExtension implements ExtensionElement {

	public final String referenceId;
	public String userJid;

	public AcceptedExtension(final String referenceId) {
		this.referenceId = referenceId;
	}

	@Override
	public final String getElementName() {
		return "accepted";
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
