package com.rensator.android.library.xmpp.extensions;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * A location (XEP-0080): &lt;geoloc xmlns='http://jabber.org/protocol/geoloc'&gt;&lt;lat&gt;…&lt;/lat&gt;&lt;lon&gt;…&lt;/lon&gt;&lt;/geoloc&gt;.
 * Latitude and longitude are kept as the decimal text the element holds.
 */
public final class GeolocExtension implements ExtensionElement {

	public String latitude;
	public String longitude;

	@Override
	public final String getElementName() {
		return "geoloc";
	}

	@Override
	public final String getNamespace() {
		return "http://jabber.org/protocol/geoloc";
	}

	@Override
	public final CharSequence toXML(final XmlEnvironment enclosingNamespace) {
		return new XmlStringBuilder(this, enclosingNamespace).rightAngleBracket().optElement("lat", latitude).optElement("lon", longitude).closeElement(this);
	}
}
