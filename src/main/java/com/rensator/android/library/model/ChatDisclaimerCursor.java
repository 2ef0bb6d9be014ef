package com.rensator.android.library.model;

import c6.a_2;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.relation.ToOne;

/**
 * Cursor implementation for "ChatDisclaimer" entity.
 */
public final class ChatDisclaimerCursor extends Cursor<ChatDisclaimer> {

    public static final class Factory implements a_2<ChatDisclaimer> {
        @Override
        public Cursor<ChatDisclaimer> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new ChatDisclaimerCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    private static final ChatDisclaimer_.ChatDisclaimerIdGetter ID_GETTER = ChatDisclaimer_.__ID_GETTER;

    private final static int __ID_chatDataId = ChatDisclaimer_.chatDataId.id;
    private final static int __ID_disclaimerDataId = ChatDisclaimer_.disclaimerDataId.id;


    public ChatDisclaimerCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, ChatDisclaimer_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(ChatDisclaimer entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts the related objects that are new first, then writes the row in one or more collect calls
     * (flag 1 on the first, 2 on the last, which carries the entity id and returns the stored id).
     */
    @Override
    public long put(ChatDisclaimer entity) {
        ToOne<Chat> chatData = entity.getChatData();
        if (chatData != null && chatData.h()) {
            Cursor<Chat> targetCursor = getRelationTargetCursor(Chat.class);
            try {
                chatData.e(targetCursor);
            } finally {
                targetCursor.close();
            }
        }
        ToOne<DisclaimerData> disclaimerData = entity.getDisclaimerData();
        if (disclaimerData != null && disclaimerData.h()) {
            Cursor<DisclaimerData> targetCursor = getRelationTargetCursor(DisclaimerData.class);
            try {
                disclaimerData.e(targetCursor);
            } finally {
                targetCursor.close();
            }
        }

        long __assignedId = collect313311(cursor, entity.getId(), 3,
                0, null,
                0, null,
                0, null,
                0, null,
                __ID_chatDataId, entity.getChatData().c(),
                __ID_disclaimerDataId, entity.getDisclaimerData().c(),
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0);
        entity.setId(__assignedId);
        attachEntity(entity);
        return __assignedId;
    }

    private void attachEntity(ChatDisclaimer entity) {
        entity.__boxStore = boxStoreForEntities;
    }
}
