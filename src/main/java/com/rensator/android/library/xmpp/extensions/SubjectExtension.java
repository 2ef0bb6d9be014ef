package com.rensator.android.library.xmpp.extensions;

import org.json.JSONObject;

/**
 * A changed group chat subject (msrv:muc:message:subjects): {"userJid", "oldSubject", "newSubject"}.
 */
public final class SubjectExtension extends PayloadExtension {

	public final String oldSubject;
	public final String newSubject;

	public SubjectExtension(final String namespace, final JSONObject json) {
		super("payload", namespace, json);
		oldSubject = string(json, "oldSubject");
		newSubject = string(json, "newSubject");
	}
}
