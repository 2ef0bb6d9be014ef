package com.rensator.android.library.xmpp.extensions;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * The checksum of the message text, which the receiver checks: &lt;checksum xmlns='urn:xmpp:rensator'&gt;…&lt;/checksum&gt;.
 */
public final class ChecksumExtension implements ExtensionElement {

	public final String checksum;

	public ChecksumExtension(final String checksum) {
		this.checksum = checksum;
	}

	@Override
	public final String getElementName() {
		return "checksum";
	}

	@Override
	public final String getNamespace() {
		return "urn:xmpp:rensator";
	}

	@Override
	public final CharSequence toXML(final XmlEnvironment enclosingNamespace) {
		return new XmlStringBuilder(this, enclosingNamespace).rightAngleBracket().optEscape(checksum).closeElement(this);
	}
}
