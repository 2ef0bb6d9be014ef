/*
 * Describes the MessagePayloadAnswer entity to ObjectBox: its name, entity id, class, cursor
 * factory, id getter and six properties, with the answer property bound to EncryptionConverter and
 * stored as String. The singleton __INSTANCE answers the EntityInfo methods and is also passed to
 * the cursor constructor and to both relation descriptors. The payloadData and userData
 * descriptors tie this entity to MessagePayload_ and UserInfo_ through the payloadDataId and
 * userDataId properties. Their listeners hand back the entity's ToOne so the relation can be
 * reached from a plain object.
 */
package com.rensator.android.library.model;

import objectboxinternal.CursorFactory;
import objectboxinternal.IdGetter;
import objectboxinternal.MixingToggleListener;

import com.rensator.android.library.storage.converters.EncryptionConverter;

import objectboxrelation.AttachmentProgressState;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.relation.ToOne;

/**
 * Properties for entity "MessagePayloadAnswer".
 */
public final class MessagePayloadAnswer_ implements EntityInfo {

    public static final String __ENTITY_NAME = "MessagePayloadAnswer";

    public static final int __ENTITY_ID = 7;

    public static final String __DB_NAME = "MessagePayloadAnswer";

    public static final Class<MessagePayloadAnswer> __ENTITY_CLASS = MessagePayloadAnswer.class;

    /**
     * Shared by every lookup of this entity; each createCursor call builds a fresh
     * MessagePayloadAnswerCursor for the given transaction.
     */
    public static final CursorFactory __CURSOR_FACTORY = new MessagePayloadAnswerCursor.Factory();

    static final MessagePayloadAnswerIdGetter __ID_GETTER = new MessagePayloadAnswerIdGetter();

    /**
     * Declared before payloadData and userData, which pass it to their constructors; static fields
     * initialise in source order, so moving it below them would hand them null.
     */
    public final static MessagePayloadAnswer_ __INSTANCE = new MessagePayloadAnswer_();

    public final static Property id = new Property();

    public final static Property answer = new Property(1, 2, "answer", false, "answer", EncryptionConverter.class, String.class);

    public final static Property userJid = new Property(2, 3, "userJid");

    public final static Property created = new Property(3, 4, "created");

    public final static Property payloadDataId = new Property(4, 8, "payloadDataId", 0);

    public final static Property userDataId = new Property(5, 7, "userDataId", 0);

    /**
     * getAllProperties returns this same array, in this order.
     */
    public final static Property[] __ALL_PROPERTIES = new Property[]{
        id,
        answer,
        userJid,
        created,
        payloadDataId,
        userDataId
    };

    public final static Property __ID_PROPERTY = id;

    @SuppressWarnings("unchecked")
    public final static AttachmentProgressState payloadData =
    new AttachmentProgressState(__INSTANCE, MessagePayload_.__INSTANCE, payloadDataId, new MixingToggleListener() {
        @Override
        public ToOne getToOne(Object entity) {
            return getToOne((MessagePayloadAnswer) entity);
        }

        public ToOne<MessagePayload> getToOne(MessagePayloadAnswer entity) {
            return entity.getPayloadData();
        }
    });

    @SuppressWarnings("unchecked")
    public final static AttachmentProgressState userData =
    new AttachmentProgressState(__INSTANCE, UserInfo_.__INSTANCE, userDataId, new MixingToggleListener() {
        @Override
        public ToOne getToOne(Object entity) {
            return getToOne((MessagePayloadAnswer) entity);
        }

        public ToOne<UserInfo> getToOne(MessagePayloadAnswer entity) {
            return entity.getUserData();
        }
    });

    /**
     * The Object overload casts and delegates to the typed overload, which reads getId on the
     * entity.
     */
    public static final class MessagePayloadAnswerIdGetter implements IdGetter {
        @Override
        public long getId(Object object) {
            return getId((MessagePayloadAnswer) object);
        }

        public long getId(MessagePayloadAnswer object) {
            return object.getId();
        }
    }

    @Override
    public Property[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public Property getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public Class<MessagePayloadAnswer> getEntityClass() {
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

    @Override
    public IdGetter getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

}
