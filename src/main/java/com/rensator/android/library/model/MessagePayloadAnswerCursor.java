/*
 * Writes MessagePayloadAnswer entities into ObjectBox. put first gives each to-one relation a
 * cursor on its target box. It then gathers the answer, JID, creation time and both relation ids
 * into a single collect313311 call, which returns the stored id. That id is written back and the
 * store is attached to the entity. The Factory is what MessagePayloadAnswer_ hands to ObjectBox to
 * create these cursors for a transaction.
 */
package com.rensator.android.library.model;

import objectboxinternal.CursorFactory;

import com.rensator.android.library.storage.converters.EncryptionConverter;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.relation.ToOne;

import java.util.Date;

/**
 * Cursor implementation for "MessagePayloadAnswer" entity.
 */
@SuppressWarnings("unused")
public final class MessagePayloadAnswerCursor extends Cursor<MessagePayloadAnswer> {

    public static final class Factory implements CursorFactory {
        @Override
        public Cursor<MessagePayloadAnswer> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new MessagePayloadAnswerCursor(tx, cursor, boxStoreForEntities);
        }
    }

    private static final MessagePayloadAnswer_.MessagePayloadAnswerIdGetter ID_GETTER = MessagePayloadAnswer_.__ID_GETTER;

    /**
     * Read once from the MessagePayloadAnswer_ properties and passed as the property ids in put.
     */
    private final static int __ID_answer = MessagePayloadAnswer_.answer.a;
    private final static int __ID_userJid = MessagePayloadAnswer_.userJid.a;
    private final static int __ID_created = MessagePayloadAnswer_.created.a;
    private final static int __ID_payloadDataId = MessagePayloadAnswer_.payloadDataId.a;
    private final static int __ID_userDataId = MessagePayloadAnswer_.userDataId.a;

    /**
     * Only the answer goes through a converter here; userJid is written as it is.
     */
    private final EncryptionConverter answerConverter = new EncryptionConverter();

    public MessagePayloadAnswerCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
        super(tx, cursor, MessagePayloadAnswer_.__INSTANCE, boxStoreForEntities);
    }

    @Override
    public long getId(MessagePayloadAnswer entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public long put(MessagePayloadAnswer entity) {
        ToOne<MessagePayload> payloadData = entity.getPayloadData();
        // The target cursor is closed in finally, so it is released even if the relation call
        // throws.
        if (payloadData != null && payloadData.h()) {
            Cursor<MessagePayload> payloadDataCursor = getRelationTargetCursor(MessagePayload.class);
            try {
                payloadData.e(payloadDataCursor);
            } finally {
                payloadDataCursor.close();
            }
        }
        ToOne<UserInfo> userData = entity.getUserData();
        if (userData != null && userData.h()) {
            Cursor<UserInfo> userDataCursor = getRelationTargetCursor(UserInfo.class);
            try {
                userData.e(userDataCursor);
            } finally {
                userDataCursor.close();
            }
        }

        String answer = entity.getAnswer();
        // A null value gives property id 0, which leaves that slot unused and skips the converter
        // call.
        int __id1 = answer != null ? __ID_answer : 0;
        String userJid = entity.getUserJid();
        int __id2 = userJid != null ? __ID_userJid : 0;
        Date created = entity.getCreated();
        int __id3 = created != null ? __ID_created : 0;

        // Flag 3 marks this call as both first and completing, so the whole object goes in at
        // once. The string slots take the answer and JID; the long slots take the two relation ids
        // and created as epoch milliseconds; the int, float and double slots stay empty. An entity
        // id of 0 lets the store assign a new one.
        long id = collect313311(
                cursor, entity.getId(), 3,
                __id1, __id1 != 0 ? answerConverter.convertToDatabaseValue(answer) : null,
                __id2, userJid,
                0, null, 0, null,
                __ID_payloadDataId, entity.getPayloadData().c(),
                __ID_userDataId, entity.getUserData().c(),
                __id3, __id3 != 0 ? created.getTime() : 0,
                0, 0, 0, 0,
                0, 0, 0, 0.0F,
                0, 0.0);
        // Writing the returned id back makes a later put of this object update its row instead of
        // inserting another.
        entity.setId(id);
        attachEntity(entity);
        return id;
    }

    private void attachEntity(MessagePayloadAnswer entity) {
        entity.__boxStore = boxStoreForEntities;
    }
}
