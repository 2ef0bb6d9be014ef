package com.rensator.android.library.xmpp.extensions;

import org.json.JSONObject;

/**
 * A group chat closed by its owner (msrv:muc:message:closed): {"userJid"}.
 */
public final class ClosedExtension extends PayloadExtension {

	public ClosedExtension(final String namespace, final JSONObject json) {
		super("payload", namespace, json);
	}
}
