package com.rensator.android.library.model;

import app.types.ChatMemberType;

import c6.a_2;
import c6.h_2;

import com.rensator.android.library.storage.converters.ChatMemberTypeConverter;

import e6.b_2;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.relation.ToOne;

/**
 * Properties for entity "ChatMember". The ids must agree with ChatMemberCursor and with the stored rows.
 */
public final class ChatMember_ implements EntityInfo<ChatMember> {

    public static final String __DB_NAME = "ChatMember";

    public static final int __ENTITY_ID = 9;

    public static final String __ENTITY_NAME = "ChatMember";

    public static final Class<ChatMember> __ENTITY_CLASS = ChatMember.class;

    public static final a_2<ChatMember> __CURSOR_FACTORY = new ChatMemberCursor.Factory();

    static final ChatMemberIdGetter __ID_GETTER = new ChatMemberIdGetter();

    public final static ChatMember_ __INSTANCE = new ChatMember_();

    public final static Property<ChatMember> id = new Property<>();

    public final static Property<ChatMember> jid = new Property<>(1, 2, "jid");

    public final static Property<ChatMember> chatMemberType = new Property<>(2, 3, "chatMemberType", false, "chatMemberType", ChatMemberTypeConverter.class, ChatMemberType.class);

    public final static Property<ChatMember> chatDataId = new Property<>(3, 4, "chatDataId", 0);

    public final static Property<ChatMember> userDataId = new Property<>(4, 5, "userDataId", 0);

    @SuppressWarnings("unchecked")
    public final static Property<ChatMember>[] __ALL_PROPERTIES = new Property[] {
            id,
            jid,
            chatMemberType,
            chatDataId,
            userDataId
    };

    public final static Property<ChatMember> __ID_PROPERTY = id;

    public final static b_2<ChatMember, Chat> chatData;

    public final static b_2<ChatMember, UserInfo> userData;

    static {
        chatData = new b_2<>(__INSTANCE, Chat_.__INSTANCE, chatDataId, new h_2<ChatMember, Chat>() {
            @Override
            public ToOne<Chat> getToOne(ChatMember entity) {
                return entity.getChatData();
            }
        });
        userData = new b_2<>(__INSTANCE, UserInfo_.__INSTANCE, userDataId, new h_2<ChatMember, UserInfo>() {
            @Override
            public ToOne<UserInfo> getToOne(ChatMember entity) {
                return entity.getUserData();
            }
        });
    }

    @Override
    public Property<ChatMember>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<ChatMember> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public c6.b_2<ChatMember> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public a_2<ChatMember> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Class<ChatMember> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    public static final class ChatMemberIdGetter implements c6.b_2<ChatMember> {
        @Override
        public long getId(ChatMember object) {
            return object.getId();
        }
    }
}
