package com.rensator.android.library.model;

import app.model.MessageStatus;
import app.types.ChecksumStatus;

import c6.a_2;

import com.rensator.android.library.storage.converters.ChecksumStatusConverter;
import com.rensator.android.library.storage.converters.EncryptionConverter;
import com.rensator.android.library.storage.converters.MessageStatusConverter;
import com.rensator.android.library.storage.converters.MessageTypeConverter;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.relation.ToOne;

import java.util.Date;

import types.MessageType;

/**
 * Cursor implementation for "MessageData" entity.
 */
public final class MessageDataCursor extends Cursor<MessageData> {

    public static final class Factory implements a_2<MessageData> {
        @Override
        public Cursor<MessageData> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new MessageDataCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    private static final MessageData_.MessageDataIdGetter ID_GETTER = MessageData_.__ID_GETTER;

    private final static int __ID_referenceId = MessageData_.referenceId.id;
    private final static int __ID_message = MessageData_.message.id;
    private final static int __ID_userJid = MessageData_.userJid.id;
    private final static int __ID_byJid = MessageData_.byJid.id;
    private final static int __ID_client = MessageData_.client.id;
    private final static int __ID_checksum = MessageData_.checksum.id;
    private final static int __ID_conversation = MessageData_.conversation.id;
    private final static int __ID_threadJid = MessageData_.threadJid.id;
    private final static int __ID_sipId = MessageData_.sipId.id;
    private final static int __ID_roomId = MessageData_.roomId.id;
    private final static int __ID_idpId = MessageData_.idpId.id;
    private final static int __ID_idpTitle = MessageData_.idpTitle.id;
    private final static int __ID_questionStyle = MessageData_.questionStyle.id;
    private final static int __ID_oldSubject = MessageData_.oldSubject.id;
    private final static int __ID_newSubject = MessageData_.newSubject.id;
    private final static int __ID_deletedByUserJid = MessageData_.deletedByUserJid.id;
    private final static int __ID_type = MessageData_.type.id;
    private final static int __ID_status = MessageData_.status.id;
    private final static int __ID_checksumStatus = MessageData_.checksumStatus.id;
    private final static int __ID_created = MessageData_.created.id;
    private final static int __ID_lifespan = MessageData_.lifespan.id;
    private final static int __ID_numLikes = MessageData_.numLikes.id;
    private final static int __ID_latitude = MessageData_.latitude.id;
    private final static int __ID_longitude = MessageData_.longitude.id;
    private final static int __ID_isOwner = MessageData_.isOwner.id;
    private final static int __ID_inOrder = MessageData_.inOrder.id;
    private final static int __ID_received = MessageData_.received.id;
    private final static int __ID_deleted = MessageData_.deleted.id;
    private final static int __ID_hasSeen = MessageData_.hasSeen.id;
    private final static int __ID_hasLiked = MessageData_.hasLiked.id;
    private final static int __ID_multiAnswer = MessageData_.multiAnswer.id;
    private final static int __ID_chatDataId = MessageData_.chatDataId.id;
    private final static int __ID_userDataId = MessageData_.userDataId.id;
    private final static int __ID_firstSendAttempt = MessageData_.firstSendAttempt.id;

    private final EncryptionConverter messageConverter = new EncryptionConverter();
    private final EncryptionConverter oldSubjectConverter = new EncryptionConverter();
    private final EncryptionConverter newSubjectConverter = new EncryptionConverter();
    private final MessageTypeConverter typeConverter = new MessageTypeConverter();
    private final MessageStatusConverter statusConverter = new MessageStatusConverter();
    private final ChecksumStatusConverter checksumStatusConverter = new ChecksumStatusConverter();

    public MessageDataCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, MessageData_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(MessageData entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts the related objects that are new first, then writes the row in one or more collect calls
     * (flag 1 on the first, 2 on the last, which carries the entity id and returns the stored id).
     */
    @Override
    public long put(MessageData entity) {
        ToOne<Chat> chatData = entity.getChatData();
        if (chatData != null && chatData.h()) {
            Cursor<Chat> targetCursor = getRelationTargetCursor(Chat.class);
            try {
                chatData.e(targetCursor);
            } finally {
                targetCursor.close();
            }
        }
        ToOne<UserInfo> userData = entity.getUserData();
        if (userData != null && userData.h()) {
            Cursor<UserInfo> targetCursor = getRelationTargetCursor(UserInfo.class);
            try {
                userData.e(targetCursor);
            } finally {
                targetCursor.close();
            }
        }
        String referenceId = entity.getReferenceId();
        int __id2 = referenceId != null ? __ID_referenceId : 0;
        String message = entity.getMessage();
        int __id3 = message != null ? __ID_message : 0;
        String userJid = entity.getUserJid();
        int __id4 = userJid != null ? __ID_userJid : 0;
        String byJid = entity.getByJid();
        int __id5 = byJid != null ? __ID_byJid : 0;
        String client = entity.getClient();
        int __id6 = client != null ? __ID_client : 0;
        String checksum = entity.getChecksum();
        int __id7 = checksum != null ? __ID_checksum : 0;
        String conversation = entity.getConversation();
        int __id8 = conversation != null ? __ID_conversation : 0;
        String threadJid = entity.getThreadJid();
        int __id9 = threadJid != null ? __ID_threadJid : 0;
        String sipId = entity.getSipId();
        int __id10 = sipId != null ? __ID_sipId : 0;
        String roomId = entity.getRoomId();
        int __id11 = roomId != null ? __ID_roomId : 0;
        String idpId = entity.getIdpId();
        int __id12 = idpId != null ? __ID_idpId : 0;
        String idpTitle = entity.getIdpTitle();
        int __id13 = idpTitle != null ? __ID_idpTitle : 0;
        String questionStyle = entity.getQuestionStyle();
        int __id14 = questionStyle != null ? __ID_questionStyle : 0;
        String oldSubject = entity.getOldSubject();
        int __id15 = oldSubject != null ? __ID_oldSubject : 0;
        String newSubject = entity.getNewSubject();
        int __id16 = newSubject != null ? __ID_newSubject : 0;
        String deletedByUserJid = entity.getDeletedByUserJid();
        int __id17 = deletedByUserJid != null ? __ID_deletedByUserJid : 0;
        MessageType type = entity.getType();
        int __id18 = type != null ? __ID_type : 0;
        MessageStatus status = entity.getStatus();
        int __id19 = status != null ? __ID_status : 0;
        ChecksumStatus checksumStatus = entity.getChecksumStatus();
        int __id20 = checksumStatus != null ? __ID_checksumStatus : 0;
        Date created = entity.getCreated();
        int __id21 = created != null ? __ID_created : 0;
        Date lifespan = entity.getLifespan();
        int __id22 = lifespan != null ? __ID_lifespan : 0;

        collect400000(cursor, 0, 1,
                __id2, referenceId,
                __id3, __id3 != 0 ? messageConverter.convertToDatabaseValue(message) : null,
                __id4, userJid,
                __id5, byJid);
        collect400000(cursor, 0, 0,
                __id6, client,
                __id7, checksum,
                __id8, conversation,
                __id9, threadJid);
        collect400000(cursor, 0, 0,
                __id10, sipId,
                __id11, roomId,
                __id12, idpId,
                __id13, idpTitle);
        collect400000(cursor, 0, 0,
                __id14, questionStyle,
                __id15, __id15 != 0 ? oldSubjectConverter.convertToDatabaseValue(oldSubject) : null,
                __id16, __id16 != 0 ? newSubjectConverter.convertToDatabaseValue(newSubject) : null,
                __id17, deletedByUserJid);
        collect004000(cursor, 0, 0,
                __id21, __id21 != 0 ? created.getTime() : 0,
                __id22, __id22 != 0 ? lifespan.getTime() : 0,
                __ID_numLikes, entity.getNumLikes(),
                __ID_chatDataId, entity.getChatData().c());
        collect004000(cursor, 0, 0,
                __ID_isOwner, entity.isOwner() ? 1 : 0,
                __ID_inOrder, entity.isInOrder() ? 1 : 0,
                __ID_received, entity.isReceived() ? 1 : 0,
                __ID_deleted, entity.isDeleted() ? 1 : 0);
        collect313311(cursor, 0, 0,
                __id18, __id18 != 0 ? typeConverter.convertToDatabaseValue(type) : null,
                __id19, __id19 != 0 ? statusConverter.convertToDatabaseValue(status) : null,
                __id20, __id20 != 0 ? checksumStatusConverter.convertToDatabaseValue(checksumStatus) : null,
                0, null,
                __ID_userDataId, entity.getUserData().c(),
                0, 0,
                0, 0,
                __ID_hasSeen, entity.isHasSeen() ? 1 : 0,
                __ID_hasLiked, entity.isHasLiked() ? 1 : 0,
                __ID_multiAnswer, entity.isMultiAnswer() ? 1 : 0,
                0, 0,
                __ID_latitude, entity.getLatitude());
        long __assignedId = collect313311(cursor, entity.getId(), 2,
                0, null,
                0, null,
                0, null,
                0, null,
                0, 0,
                0, 0,
                0, 0,
                __ID_firstSendAttempt, entity.isFirstSendAttempt() ? 1 : 0,
                0, 0,
                0, 0,
                0, 0,
                __ID_longitude, entity.getLongitude());
        entity.setId(__assignedId);
        attachEntity(entity);
        checkApplyToManyToDb(entity.getAttachmentData(), Attachment.class);
        checkApplyToManyToDb(entity.getPayloadData(), MessagePayload.class);
        return __assignedId;
    }

    private void attachEntity(MessageData entity) {
        entity.__boxStore = boxStoreForEntities;
    }
}
