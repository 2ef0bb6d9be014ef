/*
 * Describes the MessagePayloadUser entity to ObjectBox: its names, numeric entity id, cursor
 * factory, id getter, four properties and two to-one relations. MessagePayloadUserCursor reads the
 * property ids kept here, and MessagePayloadUser's constructor uses the payloadData and userData
 * fields to build its ToOne holders. The single __INSTANCE is passed wherever this entity's info
 * is needed, including from MessagePayload_.
 */
package com.rensator.android.library.model;

import c6.a_2;
import c6.h_2;

import e6.b_2;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.relation.ToOne;

/**
 * Properties for entity "MessagePayloadUser".
 */
public final class MessagePayloadUser_ implements EntityInfo<MessagePayloadUser> {


    public static final String __DB_NAME = "MessagePayloadUser";

    public static final int __ENTITY_ID = 2;

    public static final String __ENTITY_NAME = "MessagePayloadUser";

    public static final Class<MessagePayloadUser> __ENTITY_CLASS = MessagePayloadUser.class;

    /**
     * One factory instance serves every cursor request for this entity, and it builds
     * MessagePayloadUserCursor objects.
     */
    public static final a_2<MessagePayloadUser> __CURSOR_FACTORY = new MessagePayloadUserCursor.Factory();

    /**
     * Package-private so that MessagePayloadUserCursor can share it as its ID_GETTER.
     */
    static final MessagePayloadUserIdGetter __ID_GETTER = new MessagePayloadUserIdGetter();

    public final static MessagePayloadUser_ __INSTANCE = new MessagePayloadUser_();

    public final static Property<MessagePayloadUser> id = new Property<>();

    public final static Property<MessagePayloadUser> userJid = new Property<>(1, 2, "userJid");

    public final static Property<MessagePayloadUser> payloadDataId = new Property<>(2, 6, "payloadDataId", 0);

    public final static Property<MessagePayloadUser> userDataId = new Property<>(3, 5, "userDataId", 0);

    /**
     * Lists id first and then the stored properties in the same order as the fields above.
     * getAllProperties returns this array itself, not a copy.
     */
    @SuppressWarnings("unchecked")
    public final static Property<MessagePayloadUser>[] __ALL_PROPERTIES = new Property[] {
            id,
            userJid,
            payloadDataId,
            userDataId
    };

    public final static Property<MessagePayloadUser> __ID_PROPERTY = id;

    public final static b_2<MessagePayloadUser, MessagePayload> payloadData;

    public final static b_2<MessagePayloadUser, UserInfo> userData;

    static {
        // Built from this info, MessagePayload_'s info, the payloadDataId property and a getter
        // for the entity's payloadData ToOne. MessagePayload_ uses the same property for its
        // payloadUserData list.
        payloadData = new b_2<>(__INSTANCE, MessagePayload_.__INSTANCE, payloadDataId, new h_2<MessagePayloadUser, MessagePayload>() {
            @Override
            public ToOne<MessagePayload> getToOne(MessagePayloadUser entity) {
                return entity.getPayloadData();
            }
        });
        userData = new b_2<>(__INSTANCE, UserInfo_.__INSTANCE, userDataId, new h_2<MessagePayloadUser, UserInfo>() {
            @Override
            public ToOne<UserInfo> getToOne(MessagePayloadUser entity) {
                return entity.getUserData();
            }
        });
    }

    @Override
    public Property<MessagePayloadUser>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public Property<MessagePayloadUser> getIdProperty() {
        return __ID_PROPERTY;
    }

    /**
     * c6.b_2 is written in full because e6.b_2 is imported under the same simple name.
     */
    @Override
    public c6.b_2<MessagePayloadUser> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public a_2<MessagePayloadUser> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Class<MessagePayloadUser> getEntityClass() {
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

    public static final class MessagePayloadUserIdGetter implements c6.b_2<MessagePayloadUser> {
        @Override
        public long getId(MessagePayloadUser object) {
            return object.getId();
        }
    }

}
