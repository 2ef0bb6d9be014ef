package com.rensator.android.library.messages;

import com.rensator.android.library.model.Attachment;

/**
 * A step in an attachment's upload, download, decryption or deletion.
 */
public final class AttachmentMessage extends BaseMessage {

    public interface AttachmentListener extends BaseMessage.MessageListener {
        void onEvent(AttachmentMessage message);
    }

    public enum EventType {
        PENDING_ATTACHMENT_UPLOAD,
        STARTED_ATTACHMENT_UPLOAD,
        COMPLETED_ATTACHMENT_UPLOAD,
        FAILED_ATTACHMENT_UPLOAD,
        STARTED_ATTACHMENT_DOWNLOAD,
        COMPLETED_ATTACHMENT_DOWNLOAD,
        FAILED_ATTACHMENT_DOWNLOAD,
        STARTED_DECRYPTING_FILE,
        DECRYPTED_FILE,
        DECRYPTED_FILE_DELETED,
        FILE_DELETED
    }

    public final EventType eventType;
    public final Attachment attachment;

    public AttachmentMessage(EventType eventType, Attachment attachment) {
        this.eventType = eventType;
        this.attachment = attachment;
    }

    public static EventMessageType getType() {
        return EventMessageType.ATTACHMENT;
    }

    @Override
    public EventMessageType getEventMessageType() {
        return EventMessageType.ATTACHMENT;
    }

    public EventType getEventType() {
        return eventType;
    }

    public Attachment getAttachment() {
        return attachment;
    }
}
