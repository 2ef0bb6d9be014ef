package com.rensator.android.library.xmpp.extensions;

import java.util.Date;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.XmlStringBuilder;
import org.jxmpp.util.XmppDateTime;

/**
 * The expiry of a message, in server time: &lt;rule xmlns='urn:xmpp:rensator' lifespan='2024-01-31T12:00:00.000Z'/&gt;
 * (XEP-0082 date).
 */
public final class RuleExtension implements ExtensionElement {

	public final Date lifespan;

	public RuleExtension(final Date lifespan) {
		this.lifespan = lifespan;
	}

	@Override
	public final String getElementName() {
		return "rule";
	}

	@Override
	public final String getNamespace() {
		return "urn:xmpp:rensator";
	}

	@Override
	public final CharSequence toXML(final XmlEnvironment enclosingNamespace) {
		return new XmlStringBuilder(this, enclosingNamespace).optAttribute("lifespan", lifespan == null ? null : XmppDateTime.formatXEP0082Date(lifespan)).closeEmptyElement();
	}
}
