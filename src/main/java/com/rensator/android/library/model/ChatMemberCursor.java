package com.rensator.android.library.model;

import app.types.ChatMemberType;

import c6.a_2;

import com.rensator.android.library.storage.converters.ChatMemberTypeConverter;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.relation.ToOne;

/**
 * Cursor implementation for "ChatMember" entity.
 */
public final class ChatMemberCursor extends Cursor<ChatMember> {

    public static final class Factory implements a_2<ChatMember> {
        @Override
        public Cursor<ChatMember> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new ChatMemberCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    private static final ChatMember_.ChatMemberIdGetter ID_GETTER = ChatMember_.__ID_GETTER;

    private final static int __ID_jid = ChatMember_.jid.id;
    private final static int __ID_chatMemberType = ChatMember_.chatMemberType.id;
    private final static int __ID_chatDataId = ChatMember_.chatDataId.id;
    private final static int __ID_userDataId = ChatMember_.userDataId.id;

    private final ChatMemberTypeConverter chatMemberTypeConverter = new ChatMemberTypeConverter();

    public ChatMemberCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, ChatMember_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(ChatMember entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts the related objects that are new first, then writes the row in one or more collect calls
     * (flag 1 on the first, 2 on the last, which carries the entity id and returns the stored id).
     */
    @Override
    public long put(ChatMember entity) {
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
        String jid = entity.getJid();
        int __id2 = jid != null ? __ID_jid : 0;
        ChatMemberType chatMemberType = entity.getChatMemberType();
        int __id3 = chatMemberType != null ? __ID_chatMemberType : 0;

        long __assignedId = collect313311(cursor, entity.getId(), 3,
                __id2, jid,
                __id3, __id3 != 0 ? chatMemberTypeConverter.convertToDatabaseValue(chatMemberType) : null,
                0, null,
                0, null,
                __ID_chatDataId, entity.getChatData().c(),
                __ID_userDataId, entity.getUserData().c(),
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

    private void attachEntity(ChatMember entity) {
        entity.__boxStore = boxStoreForEntities;
    }
}
