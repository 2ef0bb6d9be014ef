/*
 * Describes the MessagePayload entity to ObjectBox: its names, numeric entity id, cursor factory,
 * id getter, twelve properties and five relations. Three properties name a converter class,
 * PayloadTypeConverter or EncryptionConverter, together with an entity-side type. Two relations
 * follow ToOne fields on MessagePayload through the messageDataId and identityProviderDataId
 * properties. The other three are lists on MessagePayload that rest on the payloadDataId property
 * and payloadData ToOne of MessagePayloadUser, MessagePayloadOption and MessagePayloadAnswer, so
 * one stored id serves both ends.
 */
package com.rensator.android.library.model;

import c6.a_2;
import c6.g_2;
import c6.h_2;

import com.rensator.android.library.storage.converters.EncryptionConverter;
import com.rensator.android.library.storage.converters.PayloadTypeConverter;

import e6.b_2;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.relation.ToOne;

import java.util.List;

import types.PayloadType;

/**
 * Properties for entity "MessagePayload".
 */
public final class MessagePayload_ implements EntityInfo<MessagePayload> {


    public static final String __DB_NAME = "MessagePayload";

    public static final int __ENTITY_ID = 14;

    public static final String __ENTITY_NAME = "MessagePayload";

    public static final Class<MessagePayload> __ENTITY_CLASS = MessagePayload.class;

    public static final a_2<MessagePayload> __CURSOR_FACTORY = new MessagePayloadCursor.Factory();

    static final MessagePayloadIdGetter __ID_GETTER = new MessagePayloadIdGetter();

    public final static MessagePayload_ __INSTANCE = new MessagePayload_();

    public final static Property<MessagePayload> id = new Property<>();

    /**
     * Stored through PayloadTypeConverter, with PayloadType named as the entity-side type, so the
     * column holds the converter's output rather than the enum object.
     */
    public final static Property<MessagePayload> payloadType = new Property<>(1, 2, "payloadType", false, "payloadType", PayloadTypeConverter.class, PayloadType.class);

    /**
     * oldSubject and newSubject both go through EncryptionConverter with String as the entity-side
     * type. What is stored is therefore the converter's output, not the field value as it stands.
     */
    public final static Property<MessagePayload> oldSubject = new Property<>(2, 3, "oldSubject", false, "oldSubject", EncryptionConverter.class, String.class);

    public final static Property<MessagePayload> newSubject = new Property<>(3, 4, "newSubject", false, "newSubject", EncryptionConverter.class, String.class);

    public final static Property<MessagePayload> idpId = new Property<>(4, 5, "idpId");

    public final static Property<MessagePayload> idpTitle = new Property<>(5, 6, "idpTitle");

    public final static Property<MessagePayload> questionStyle = new Property<>(6, 7, "questionStyle");

    public final static Property<MessagePayload> deviceId = new Property<>(7, 17, "deviceId");

    public final static Property<MessagePayload> roomId = new Property<>(8, 10, "roomId");

    public final static Property<MessagePayload> multiAnswer = new Property<>(9, 11, "multiAnswer");

    /**
     * Passed as the key property of the messageData relation below, just as identityProviderDataId
     * is for identityProviderData.
     */
    public final static Property<MessagePayload> messageDataId = new Property<>(10, 12, "messageDataId", 0);

    public final static Property<MessagePayload> identityProviderDataId = new Property<>(11, 15, "identityProviderDataId", 0);

    /**
     * Lists id first and then the same order as the fields above. getAllProperties hands out this
     * array itself.
     */
    @SuppressWarnings("unchecked")
    public final static Property<MessagePayload>[] __ALL_PROPERTIES = new Property[] {
            id,
            payloadType,
            oldSubject,
            newSubject,
            idpId,
            idpTitle,
            questionStyle,
            deviceId,
            roomId,
            multiAnswer,
            messageDataId,
            identityProviderDataId
    };

    public final static Property<MessagePayload> __ID_PROPERTY = id;

    /**
     * The first two are ToOne relations on MessagePayload. The last three are lists held by
     * MessagePayload and keyed by a property of the other entity.
     */
    public final static b_2<MessagePayload, MessageData> messageData;

    public final static b_2<MessagePayload, IdentityProvider> identityProviderData;

    public final static b_2<MessagePayload, MessagePayloadUser> payloadUserData;

    public final static b_2<MessagePayload, MessagePayloadOption> payloadOptionData;

    public final static b_2<MessagePayload, MessagePayloadAnswer> payloadAnswerData;

    static {
        // Runs after all the property fields above, because these relations read messageDataId,
        // identityProviderDataId and __INSTANCE.
        messageData = new b_2<>(__INSTANCE, MessageData_.__INSTANCE, messageDataId, new h_2<MessagePayload, MessageData>() {
            @Override
            public ToOne<MessageData> getToOne(MessagePayload entity) {
                return entity.getMessageData();
            }
        });
        identityProviderData = new b_2<>(__INSTANCE, IdentityProvider_.__INSTANCE, identityProviderDataId, new h_2<MessagePayload, IdentityProvider>() {
            @Override
            public ToOne<IdentityProvider> getToOne(MessagePayload entity) {
                return entity.getIdentityProviderData();
            }
        });
        // Built from MessagePayload's getPayloadUserData list, MessagePayloadUser_.payloadDataId
        // and a getter for MessagePayloadUser's payloadData ToOne, the same property that
        // MessagePayloadUser_.payloadData uses. MessagePayloadUserCursor writes payloadData's
        // target id into that property, for example 7 for payload 7, and this list rests on that
        // same stored value.
        payloadUserData = new b_2<>(__INSTANCE, MessagePayloadUser_.__INSTANCE, new g_2<MessagePayload>() {
            @Override
            public List<MessagePayloadUser> getToMany(MessagePayload entity) {
                return entity.getPayloadUserData();
            }
        }, MessagePayloadUser_.payloadDataId, new h_2<MessagePayloadUser, MessagePayload>() {
            @Override
            public ToOne<MessagePayload> getToOne(MessagePayloadUser entity) {
                return entity.getPayloadData();
            }
        });
        // Same shape as payloadUserData, over MessagePayloadOption_.payloadDataId and
        // MessagePayloadOption's payloadData ToOne.
        payloadOptionData = new b_2<>(__INSTANCE, MessagePayloadOption_.__INSTANCE, new g_2<MessagePayload>() {
            @Override
            public List<MessagePayloadOption> getToMany(MessagePayload entity) {
                return entity.getPayloadOptionData();
            }
        }, MessagePayloadOption_.payloadDataId, new h_2<MessagePayloadOption, MessagePayload>() {
            @Override
            public ToOne<MessagePayload> getToOne(MessagePayloadOption entity) {
                return entity.getPayloadData();
            }
        });
        // Same shape again for MessagePayloadAnswer, keyed by MessagePayloadAnswer_.payloadDataId
        // and its payloadData ToOne.
        payloadAnswerData = new b_2<>(__INSTANCE, MessagePayloadAnswer_.__INSTANCE, new g_2<MessagePayload>() {
            @Override
            public List<MessagePayloadAnswer> getToMany(MessagePayload entity) {
                return entity.getPayloadAnswerData();
            }
        }, MessagePayloadAnswer_.payloadDataId, new h_2<MessagePayloadAnswer, MessagePayload>() {
            @Override
            public ToOne<MessagePayload> getToOne(MessagePayloadAnswer entity) {
                return entity.getPayloadData();
            }
        });
    }

    @Override
    public Property<MessagePayload>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public Property<MessagePayload> getIdProperty() {
        return __ID_PROPERTY;
    }

    /**
     * c6.b_2 is written in full because e6.b_2 is imported under the same simple name.
     */
    @Override
    public c6.b_2<MessagePayload> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public a_2<MessagePayload> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Class<MessagePayload> getEntityClass() {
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

    /**
     * Returned by getIdGetter. It reads the entity's id through getId.
     */
    public static final class MessagePayloadIdGetter implements c6.b_2<MessagePayload> {
        @Override
        public long getId(MessagePayload object) {
            return object.getId();
        }
    }

}
