package com.rensator.android.library.xmpp.extensions;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers to a request (msrv:muc:message:request in group chats, msrv:message:request otherwise):
 * &lt;answer xmlns='…'&gt;{"referenceId", "answers": [..], "userJid"}&lt;/answer&gt;. The app sends
 * it without userJid; the server's copy names the user who answered.
 */
public final class AnswerExtension extends PayloadExtension {

	public final String referenceId;
	public final List answers;

	public AnswerExtension(final String referenceId, final List answers, final boolean multiUserChat) {
		this(multiUserChat ? "msrv:muc:message:request" : "msrv:message:request", answer(referenceId, answers));
	}

	public AnswerExtension(final String namespace, final JSONObject json) {
		super("answer", namespace, json);
		referenceId = string(json, "referenceId");
		answers = strings(json, "answers");
	}

	private static JSONObject answer(final String referenceId, final List answers) {
		try {
			return new JSONObject().put("referenceId", referenceId).put("answers", new JSONArray(answers));
		} catch (JSONException e) {
			// only a non-finite number is refused, and the keys and values here are text
			throw new IllegalArgumentException(e);
		}
	}
}
