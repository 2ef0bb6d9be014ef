package com.rensator.android.library.xmpp.extensions;

import com.rensator.android.library.model.Attachment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Files sent with a message (msrv:muc:message:attachments, msrv:message:attachments):
 * {"userJid", "attachments": [{"attachmentId", "name", "mime", "size", "md5sum", "hasPreview",
 * "previewBase64", "date": ms}]}. The receiver ties each attachment to its message and chat.
 */
public final class AttachmentsExtension extends PayloadExtension {

	public final List<Attachment> attachments;

	public AttachmentsExtension(final String namespace, final JSONObject json) {
		super("payload", namespace, json);
		attachments = new ArrayList<Attachment>();
		final JSONArray array = json.optJSONArray("attachments");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				final JSONObject item = array.optJSONObject(i);
				if (item == null) {
					continue;
				}
				final Attachment attachment = new Attachment();
				attachment.setAttachmentId(string(item, "attachmentId"));
				attachment.setName(string(item, "name"));
				attachment.setMime(string(item, "mime"));
				attachment.setSize(item.optLong("size"));
				attachment.setMd5sum(string(item, "md5sum"));
				attachment.setHasPreview(item.optBoolean("hasPreview"));
				attachment.setPreviewBase64(string(item, "previewBase64"));
				if (item.has("date")) {
					attachment.setDate(new Date(item.optLong("date")));
				}
				attachments.add(attachment);
			}
		}
	}
}
