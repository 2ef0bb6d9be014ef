package com.rensator.android.library.xmpp.extensions;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * A conference call starting in the chat: &lt;call xmlns='urn:xmpp:rensator:conference'/&gt;, without content.
 */
public final class CallExtension implements ExtensionElement {

	@Override
	public final String getElementName() {
		return "call";
	}

	@Override
	public final String getNamespace() {
		return "urn:xmpp:rensator:conference";
	}

	@Override
	public final CharSequence toXML(final XmlEnvironment enclosingNamespace) {
		return new XmlStringBuilder(this, enclosingNamespace).closeEmptyElement();
	}
}
