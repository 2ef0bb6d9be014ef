package com.rensator.android.library.xmpp.extensions;

import org.json.JSONObject;

/**
 * Changed group chat settings (msrv:muc:message:settings): {"userJid"}.
 */
public final class SettingsExtension extends PayloadExtension {

	public SettingsExtension(final String namespace, final JSONObject json) {
		super("payload", namespace, json);
	}
}
