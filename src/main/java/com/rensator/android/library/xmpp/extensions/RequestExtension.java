package com.rensator.android.library.xmpp.extensions;

import com.rensator.android.library.model.MessagePayloadOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import types.MessageType;

/**
 * A question or a verification request (msrv:muc:message:request, msrv:message:request):
 * {"userJid", "messageType": "REQUEST_QUESTION"|"REQUEST_VERIFICATION", "payloadUserJids": [..],
 * "idpId", "idpTitle", "questionStyle", "multiAnswer": bool,
 * "options": [{"name", "label", "style", "answers": n}], "answers": {jid: answer}}.
 */
public final class RequestExtension extends PayloadExtension {

	public final MessageType messageType;
	public final List<String> payloadUserJids;
	public final String idpId;
	public final String idpTitle;
	public final String questionStyle;
	public final boolean multiAnswer;
	public final List<MessagePayloadOption> options;
	public final HashMap<String, String> answers;

	public RequestExtension(final String namespace, final JSONObject json) {
		super("payload", namespace, json);
		messageType = ConferencePayloadExtension.messageType(json);
		payloadUserJids = strings(json, "payloadUserJids");
		idpId = string(json, "idpId");
		idpTitle = string(json, "idpTitle");
		questionStyle = string(json, "questionStyle");
		multiAnswer = json.optBoolean("multiAnswer");

		options = new ArrayList<MessagePayloadOption>();
		final JSONArray optionArray = json.optJSONArray("options");
		if (optionArray != null) {
			for (int i = 0; i < optionArray.length(); i++) {
				final JSONObject item = optionArray.optJSONObject(i);
				if (item == null) {
					continue;
				}
				final MessagePayloadOption option = new MessagePayloadOption();
				option.setName(string(item, "name"));
				option.setLabel(string(item, "label"));
				option.setStyle(string(item, "style"));
				option.setAnswers(item.optInt("answers"));
				options.add(option);
			}
		}

		answers = new HashMap<String, String>();
		final JSONObject answerMap = json.optJSONObject("answers");
		if (answerMap != null) {
			for (Iterator<String> keys = answerMap.keys(); keys.hasNext();) {
				final String jid = keys.next();
				answers.put(jid, string(answerMap, jid));
			}
		}
	}
}
