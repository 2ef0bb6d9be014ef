package com.rensator.android.library.xmpp.extensions;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * The server's notice that the user was removed from the group chat the message comes from: &lt;kicked xmlns='http://jabber.org/protocol/muc#user'/&gt;, without content.
 */
public final class KickedExtension implements ExtensionElement {

	@Override
	public final String getElementName() {
		return "kicked";
	}

	@Override
	public final String getNamespace() {
		return "http://jabber.org/protocol/muc#user";
	}

	@Override
	public final CharSequence toXML(final XmlEnvironment enclosingNamespace) {
		return new XmlStringBuilder(this, enclosingNamespace).closeEmptyElement();
	}
}
