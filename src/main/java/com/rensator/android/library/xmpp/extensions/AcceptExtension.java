package com.rensator.android.library.xmpp.extensions;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * A conference call accepted: &lt;accept xmlns='urn:xmpp:rensator:conference'/&gt;, without content.
 */
public final class AcceptExtension implements ExtensionElement {

	@Override
	public final String getElementName() {
		return "accept";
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
