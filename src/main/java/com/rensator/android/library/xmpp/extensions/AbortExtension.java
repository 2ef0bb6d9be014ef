package com.rensator.android.library.xmpp.extensions;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * A conference call given up by its caller: &lt;abort xmlns='urn:xmpp:rensator:conference'/&gt;, without content.
 */
public final class AbortExtension implements ExtensionElement {

	@Override
	public final String getElementName() {
		return "abort";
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
