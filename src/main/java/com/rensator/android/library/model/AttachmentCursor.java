package com.rensator.android.library.model;

import c6.a_2;

import com.rensator.android.library.storage.converters.EncryptionConverter;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.relation.ToOne;

import java.util.Date;

/**
 * Cursor implementation for "Attachment" entity.
 */
public final class AttachmentCursor extends Cursor<Attachment> {

    public static final class Factory implements a_2<Attachment> {
        @Override
        public Cursor<Attachment> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new AttachmentCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    private static final Attachment_.AttachmentIdGetter ID_GETTER = Attachment_.__ID_GETTER;

    private final static int __ID_attachmentId = Attachment_.attachmentId.id;
    private final static int __ID_messageReferenceId = Attachment_.messageReferenceId.id;
    private final static int __ID_md5sum = Attachment_.md5sum.id;
    private final static int __ID_conversation = Attachment_.conversation.id;
    private final static int __ID_threadJid = Attachment_.threadJid.id;
    private final static int __ID_name = Attachment_.name.id;
    private final static int __ID_path = Attachment_.path.id;
    private final static int __ID_mime = Attachment_.mime.id;
    private final static int __ID_previewBase64 = Attachment_.previewBase64.id;
    private final static int __ID_accountJid = Attachment_.accountJid.id;
    private final static int __ID_rejectMessage = Attachment_.rejectMessage.id;
    private final static int __ID_date = Attachment_.date.id;
    private final static int __ID_size = Attachment_.size.id;
    private final static int __ID_rejectCode = Attachment_.rejectCode.id;
    private final static int __ID_hasPreview = Attachment_.hasPreview.id;
    private final static int __ID_hidden = Attachment_.hidden.id;
    private final static int __ID_rejected = Attachment_.rejected.id;
    private final static int __ID_accountDataId = Attachment_.accountDataId.id;
    private final static int __ID_messageDataRelationId = Attachment_.messageDataRelationId.id;

    private final EncryptionConverter nameConverter = new EncryptionConverter();

    public AttachmentCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, Attachment_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(Attachment entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts the related objects that are new first, then writes the row in one or more collect calls
     * (flag 1 on the first, 2 on the last, which carries the entity id and returns the stored id).
     */
    @Override
    public long put(Attachment entity) {
        ToOne<Account> accountData = entity.getAccountData();
        if (accountData != null && accountData.h()) {
            Cursor<Account> targetCursor = getRelationTargetCursor(Account.class);
            try {
                accountData.e(targetCursor);
            } finally {
                targetCursor.close();
            }
        }
        ToOne<MessageData> messageDataRelation = entity.getMessageDataRelation();
        if (messageDataRelation != null && messageDataRelation.h()) {
            Cursor<MessageData> targetCursor = getRelationTargetCursor(MessageData.class);
            try {
                messageDataRelation.e(targetCursor);
            } finally {
                targetCursor.close();
            }
        }
        String attachmentId = entity.getAttachmentId();
        int __id2 = attachmentId != null ? __ID_attachmentId : 0;
        String messageReferenceId = entity.getMessageReferenceId();
        int __id3 = messageReferenceId != null ? __ID_messageReferenceId : 0;
        String md5sum = entity.getMd5sum();
        int __id4 = md5sum != null ? __ID_md5sum : 0;
        String conversation = entity.getConversation();
        int __id5 = conversation != null ? __ID_conversation : 0;
        String threadJid = entity.getThreadJid();
        int __id6 = threadJid != null ? __ID_threadJid : 0;
        String name = entity.getName();
        int __id7 = name != null ? __ID_name : 0;
        String path = entity.getPath();
        int __id8 = path != null ? __ID_path : 0;
        String mime = entity.getMime();
        int __id9 = mime != null ? __ID_mime : 0;
        String previewBase64 = entity.getPreviewBase64();
        int __id10 = previewBase64 != null ? __ID_previewBase64 : 0;
        String accountJid = entity.getAccountJid();
        int __id11 = accountJid != null ? __ID_accountJid : 0;
        String rejectMessage = entity.getRejectMessage();
        int __id12 = rejectMessage != null ? __ID_rejectMessage : 0;
        Date date = entity.getDate();
        int __id13 = date != null ? __ID_date : 0;

        collect400000(cursor, 0, 1,
                __id2, attachmentId,
                __id3, messageReferenceId,
                __id4, md5sum,
                __id5, conversation);
        collect400000(cursor, 0, 0,
                __id6, threadJid,
                __id7, __id7 != 0 ? nameConverter.convertToDatabaseValue(name) : null,
                __id8, path,
                __id9, mime);
        collect004000(cursor, 0, 0,
                __id13, __id13 != 0 ? date.getTime() : 0,
                __ID_size, entity.getSize(),
                __ID_accountDataId, entity.getAccountData().c(),
                __ID_messageDataRelationId, entity.getMessageDataRelation().c());
        long __assignedId = collect313311(cursor, entity.getId(), 2,
                __id10, previewBase64,
                __id11, accountJid,
                __id12, rejectMessage,
                0, null,
                __ID_rejected, entity.isRejected() ? 1 : 0,
                0, 0,
                0, 0,
                __ID_rejectCode, entity.getRejectCode(),
                __ID_hasPreview, entity.getHasPreview() ? 1 : 0,
                __ID_hidden, entity.isHidden() ? 1 : 0,
                0, 0,
                0, 0);
        entity.setId(__assignedId);
        attachEntity(entity);
        return __assignedId;
    }

    private void attachEntity(Attachment entity) {
        entity.__boxStore = boxStoreForEntities;
    }
}
