package com.rensator.android.library.xmpp.extensions;

import org.json.JSONObject;

/**
 * A new dial-in code of the group chat (msrv:muc:message:sipcode): {"userJid", "sipId"}.
 */
public final class SipCodeExtension extends PayloadExtension {

	public final String sipId;

	public SipCodeExtension(final String namespace, final JSONObject json) {
		super("payload", namespace, json);
		sipId = string(json, "sipId");
	}
}
