package com.rensator.android.library.xmpp.extensions;

import types.MessageType;

import org.json.JSONObject;

/**
 * A conference event in the chat (msrv:muc:message:conference, msrv:message:conference):
 * {"userJid", "messageType": a MessageType name such as "CONFERENCE_STARTED", "roomId"}.
 */
public final class ConferencePayloadExtension extends PayloadExtension {

	public final MessageType messageType;
	public final String roomId;

	public ConferencePayloadExtension(final String namespace, final JSONObject json) {
		super("payload", namespace, json);
		messageType = messageType(json);
		roomId = string(json, "roomId");
	}

	/**
	 * The MessageType named under "messageType", or null when it names none.
	 */
	public static MessageType messageType(final JSONObject json) {
		final String name = string(json, "messageType");
		for (MessageType type : MessageType.values()) {
			if (type.name().equals(name)) {
				return type;
			}
		}
		return null;
	}
}
