package com.rensator.android.library.xmpp.extensions;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.XmlStringBuilder;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A payload in one of the msrv:* namespaces: a JSON object as the text of the element, e.g.
 * &lt;payload xmlns='msrv:muc:message:subjects'&gt;{"userJid":"…","oldSubject":"…","newSubject":"…"}&lt;/payload&gt;.
 * The backend sends them with the messages it makes; userJid is the user the message is shown from.
 */
public abstract class PayloadExtension implements ExtensionElement {

	public final String elementName;
	public final String namespace;
	public final JSONObject json;
	public final String userJid;

	public PayloadExtension(final String elementName, final String namespace, final JSONObject json) {
		this.elementName = elementName;
		this.namespace = namespace;
		this.json = json;
		this.userJid = string(json, "userJid");
	}

	@Override
	public final String getElementName() {
		return elementName;
	}

	@Override
	public final String getNamespace() {
		return namespace;
	}

	@Override
	public final CharSequence toXML(final XmlEnvironment enclosingNamespace) {
		return new XmlStringBuilder(this, enclosingNamespace).rightAngleBracket().escape(json.toString()).closeElement(this);
	}

	/**
	 * The string under key, or null when it is missing or JSON null.
	 */
	public static String string(final JSONObject json, final String key) {
		return json.isNull(key) ? null : json.optString(key);
	}

	/**
	 * The strings of the array under key; empty when there is none.
	 */
	public static List<String> strings(final JSONObject json, final String key) {
		final List<String> list = new ArrayList<String>();
		final JSONArray array = json.optJSONArray(key);
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				list.add(array.optString(i));
			}
		}
		return list;
	}
}
