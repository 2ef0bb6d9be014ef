/*
 * Writes MessagePayloadUser objects to the ObjectBox store and supplies the cursor used for them.
 * put first stores any related MessagePayload or UserInfo that still needs saving. It then writes
 * the user jid and both relation target ids in one native collect call, copies the returned id
 * back into the entity and attaches the BoxStore to it.
 */
package com.rensator.android.library.model;

import c6.a_2;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.relation.ToOne;

/**
 * Cursor class for {@link MessagePayloadUser}.
 */
public final class MessagePayloadUserCursor extends Cursor<MessagePayloadUser> {
    public static final class Factory implements a_2<MessagePayloadUser> {
        @Override
        public Cursor<MessagePayloadUser> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new MessagePayloadUserCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    /**
     * Uses the single id getter held by MessagePayloadUser_.
     */
    private static final MessagePayloadUser_.MessagePayloadUserIdGetter ID_GETTER = MessagePayloadUser_.__ID_GETTER;


    /**
     * Property ids are looked up once from MessagePayloadUser_ and tag each value passed to the
     * native call.
     */
    private final static int __ID_userJid = MessagePayloadUser_.userJid.id;
    private final static int __ID_payloadDataId = MessagePayloadUser_.payloadDataId.id;
    private final static int __ID_userDataId = MessagePayloadUser_.userDataId.id;

    public MessagePayloadUserCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, MessagePayloadUser_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(MessagePayloadUser entity) {
        return ID_GETTER.getId(entity);
    }


    @Override
    public long put(MessagePayloadUser entity) {
        ToOne<MessagePayload> payloadData = entity.getPayloadData();
        // Related objects are stored before this entity so that getTargetId below returns their
        // assigned ids. The target cursor is closed in finally even if that put fails.
        if (payloadData != null && payloadData.internalRequiresPutTarget()) {
            Cursor<MessagePayload> targetCursor = getRelationTargetCursor(MessagePayload.class);
            try {
                payloadData.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }
        ToOne<UserInfo> userData = entity.getUserData();
        if (userData != null && userData.internalRequiresPutTarget()) {
            Cursor<UserInfo> targetCursor = getRelationTargetCursor(UserInfo.class);
            try {
                userData.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }

        String userJid = entity.getUserJid();
        // A null jid gets property id 0, so the native call skips that value.
        int __id2 = userJid != null ? __ID_userJid : 0;

        // Flag 3 marks this single call as both the first and the completing part of the put. The
        // key is the entity's id, which is 0 for a new object.
        long id = collect313311(cursor, entity.getId(), 3, __id2, userJid, 0, null, 0, null, 0, null, __ID_payloadDataId, entity.getPayloadData().getTargetId(), __ID_userDataId, entity.getUserData().getTargetId(), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        entity.setId(id);

        attachEntity(entity);
        return id;
    }

    private void attachEntity(MessagePayloadUser entity) {
        entity.__boxStore = this.boxStoreForEntities;
    }
}
