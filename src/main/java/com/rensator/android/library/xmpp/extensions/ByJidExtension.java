package com.rensator.android.library.xmpp.extensions;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * The user a message was sent for (the jid shown as its sender): &lt;by xmlns='urn:xmpp:rensator:client'&gt;…&lt;/by&gt;.
 */
public final class ByJidExtension implements ExtensionElement {

	public final String byJid;

	public ByJidExtension(final String byJid) {
		this.byJid = byJid;
	}

	@Override
	public final String getElementName() {
		return "by";
	}

	@Override
	public final String getNamespace() {
		return "urn:xmpp:rensator:client";
	}

	@Override
	public final CharSequence toXML(final XmlEnvironment enclosingNamespace) {
		return new XmlStringBuilder(this, enclosingNamespace).rightAngleBracket().optEscape(byJid).closeElement(this);
	}
}
