package com.rensator.android.library.xmpp.extensions;

import java.util.List;

import org.json.JSONObject;

/**
 * Members added to or removed from the group chat (msrv:muc:message:members):
 * {"userJid", "addedUserJids": [..], "removedUserJids": [..]}.
 */
public final class MembersExtension extends PayloadExtension {

	public final List<String> addedUserJids;
	public final List<String> removedUserJids;

	public MembersExtension(final String namespace, final JSONObject json) {
		super("payload", namespace, json);
		addedUserJids = strings(json, "addedUserJids");
		removedUserJids = strings(json, "removedUserJids");
	}
}
