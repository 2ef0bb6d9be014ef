/*
 * Writes MessagePayload entities into ObjectBox in three chained collect calls, because the
 * entity's eight string values exceed what one call's slots can carry. put first gives the message
 * and identity provider relations cursors on their target boxes. It then sends payload type, old
 * and new subject and idpId, then idpTitle, question style, device id and room id, and finally the
 * two relation ids and the multi-answer flag, which returns the stored id. After the id is written
 * back, the store is attached and the three to-many lists of users, options and answers are
 * applied.
 */
package com.rensator.android.library.model;

import objectboxinternal.CursorFactory;

import com.rensator.android.library.storage.converters.EncryptionConverter;
import com.rensator.android.library.storage.converters.PayloadTypeConverter;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.relation.ToOne;

import types.PayloadType;

/**
 * Cursor implementation for "MessagePayload" entity.
 */
@SuppressWarnings("unused")
public final class MessagePayloadCursor extends Cursor<MessagePayload> {

    public static final class Factory implements CursorFactory {
        @Override
        public Cursor<MessagePayload> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new MessagePayloadCursor(tx, cursor, boxStoreForEntities);
        }
    }

    private static final MessagePayload_.MessagePayloadIdGetter ID_GETTER = MessagePayload_.__ID_GETTER;

    /**
     * Read once from MessagePayload_ and passed as the property ids in put.
     */
    private final static int __ID_payloadType = MessagePayload_.payloadType.a;
    private final static int __ID_oldSubject = MessagePayload_.oldSubject.a;
    private final static int __ID_newSubject = MessagePayload_.newSubject.a;
    private final static int __ID_idpId = MessagePayload_.idpId.a;
    private final static int __ID_idpTitle = MessagePayload_.idpTitle.a;
    private final static int __ID_questionStyle = MessagePayload_.questionStyle.a;
    private final static int __ID_deviceId = MessagePayload_.deviceId.a;
    private final static int __ID_roomId = MessagePayload_.roomId.a;
    private final static int __ID_multiAnswer = MessagePayload_.multiAnswer.a;
    private final static int __ID_messageDataId = MessagePayload_.messageDataId.a;
    private final static int __ID_identityProviderDataId = MessagePayload_.identityProviderDataId.a;

    /**
     * payloadType goes through PayloadTypeConverter and both subjects through EncryptionConverter;
     * the other strings are written unconverted.
     */
    private final PayloadTypeConverter payloadTypeConverter = new PayloadTypeConverter();
    private final EncryptionConverter oldSubjectConverter = new EncryptionConverter();
    private final EncryptionConverter newSubjectConverter = new EncryptionConverter();

    public MessagePayloadCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
        super(tx, cursor, MessagePayload_.__INSTANCE, boxStoreForEntities);
    }

    @Override
    public long getId(MessagePayload entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public long put(MessagePayload entity) {
        ToOne<MessageData> messageData = entity.getMessageData();
        // Each relation target cursor is closed in finally, so it is released whether or not the
        // relation call throws.
        if (messageData != null && messageData.h()) {
            Cursor<MessageData> messageDataCursor = getRelationTargetCursor(MessageData.class);
            try {
                messageData.e(messageDataCursor);
            } finally {
                messageDataCursor.close();
            }
        }
        ToOne<IdentityProvider> identityProviderData = entity.getIdentityProviderData();
        if (identityProviderData != null && identityProviderData.h()) {
            Cursor<IdentityProvider> identityProviderDataCursor = getRelationTargetCursor(IdentityProvider.class);
            try {
                identityProviderData.e(identityProviderDataCursor);
            } finally {
                identityProviderDataCursor.close();
            }
        }

        PayloadType payloadType = entity.getPayloadType();
        // Each id falls back to 0 when its value is null, which leaves that slot empty and skips
        // the converter.
        int __id1 = payloadType != null ? __ID_payloadType : 0;
        String oldSubject = entity.getOldSubject();
        int __id2 = oldSubject != null ? __ID_oldSubject : 0;
        String newSubject = entity.getNewSubject();
        int __id3 = newSubject != null ? __ID_newSubject : 0;
        String idpId = entity.getIdpId();
        int __id4 = idpId != null ? __ID_idpId : 0;

        // Flag 1 opens the object, and the key is 0 because only the completing call carries the
        // entity id.
        collect400000(
                cursor, 0, 1,
                __id1, __id1 != 0 ? payloadTypeConverter.convertToDatabaseValue(payloadType) : null,
                __id2, __id2 != 0 ? oldSubjectConverter.convertToDatabaseValue(oldSubject) : null,
                __id3, __id3 != 0 ? newSubjectConverter.convertToDatabaseValue(newSubject) : null,
                __id4, idpId);

        String idpTitle = entity.getIdpTitle();
        int __id5 = idpTitle != null ? __ID_idpTitle : 0;
        String questionStyle = entity.getQuestionStyle();
        int __id6 = questionStyle != null ? __ID_questionStyle : 0;
        String deviceId = entity.getDeviceId();
        int __id7 = deviceId != null ? __ID_deviceId : 0;
        String roomId = entity.getRoomId();
        int __id8 = roomId != null ? __ID_roomId : 0;

        // Flag 0 adds a middle chunk to the same object, so this call has to come between the
        // opening and the completing call on the same cursor.
        collect400000(
                cursor, 0, 0,
                __id5, idpTitle,
                __id6, questionStyle,
                __id7, deviceId,
                __id8, roomId);

        // Flag 2 completes the object and returns its id. The first three string slots and the
        // byte slot are empty because the strings went in earlier. multiAnswer is stored in a long
        // slot as 1 for true and 0 for false.
        long id = collect313311(
                cursor, entity.getId(), 2,
                0, null,
                0, null,
                0, null,
                0, null,
                __ID_messageDataId, entity.getMessageData().c(),
                __ID_identityProviderDataId, entity.getIdentityProviderData().c(),
                __ID_multiAnswer, entity.isMultiAnswer() ? 1 : 0,
                0, 0, 0, 0,
                0, 0, 0, 0.0F,
                0, 0.0);
        // The id is set and the store attached before the to-many lists are applied, so they work
        // with the persisted payload.
        entity.setId(id);
        attachEntity(entity);
        // The user, option and answer lists are each handed over with their entity class, inside
        // this same put.
        checkApplyToManyToDb(entity.getPayloadUserData(), MessagePayloadUser.class);
        checkApplyToManyToDb(entity.getPayloadOptionData(), MessagePayloadOption.class);
        checkApplyToManyToDb(entity.getPayloadAnswerData(), MessagePayloadAnswer.class);
        return id;
    }

    private void attachEntity(MessagePayload entity) {
        entity.__boxStore = boxStoreForEntities;
    }
}
