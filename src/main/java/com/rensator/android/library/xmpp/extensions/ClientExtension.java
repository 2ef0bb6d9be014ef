package com.rensator.android.library.xmpp.extensions;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * The client the message was written with ("android"): &lt;client xmlns='urn:xmpp:rensator:client'&gt;…&lt;/client&gt;.
 */
public final class ClientExtension implements ExtensionElement {

	public final String client;

	public ClientExtension(final String client) {
		this.client = client;
	}

	@Override
	public final String getElementName() {
		return "client";
	}

	@Override
	public final String getNamespace() {
		return "urn:xmpp:rensator:client";
	}

	@Override
	public final CharSequence toXML(final XmlEnvironment enclosingNamespace) {
		return new XmlStringBuilder(this, enclosingNamespace).rightAngleBracket().optEscape(client).closeElement(this);
	}
}
