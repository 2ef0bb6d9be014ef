package com.rensator.android.library.model;

import app.model.MessageStatus;
import app.types.ChecksumStatus;

import c6.a_2;
import c6.g_2;
import c6.h_2;

import com.rensator.android.library.storage.converters.ChecksumStatusConverter;
import com.rensator.android.library.storage.converters.EncryptionConverter;
import com.rensator.android.library.storage.converters.MessageStatusConverter;
import com.rensator.android.library.storage.converters.MessageTypeConverter;

import e6.b_2;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.relation.ToOne;

import java.util.List;

import types.MessageType;

/**
 * Properties for entity "MessageData". The ids must agree with MessageDataCursor and with the stored rows.
 */
public final class MessageData_ implements EntityInfo<MessageData> {

    public static final String __DB_NAME = "MessageData";

    public static final int __ENTITY_ID = 15;

    public static final String __ENTITY_NAME = "MessageData";

    public static final Class<MessageData> __ENTITY_CLASS = MessageData.class;

    public static final a_2<MessageData> __CURSOR_FACTORY = new MessageDataCursor.Factory();

    static final MessageDataIdGetter __ID_GETTER = new MessageDataIdGetter();

    public final static MessageData_ __INSTANCE = new MessageData_();

    public final static Property<MessageData> id = new Property<>();

    public final static Property<MessageData> referenceId = new Property<>(1, 2, "referenceId");

    public final static Property<MessageData> message = new Property<>(2, 3, "message", false, "message", EncryptionConverter.class, String.class);

    public final static Property<MessageData> userJid = new Property<>(3, 4, "userJid");

    public final static Property<MessageData> byJid = new Property<>(4, 5, "byJid");

    public final static Property<MessageData> client = new Property<>(5, 6, "client");

    public final static Property<MessageData> checksum = new Property<>(6, 7, "checksum");

    public final static Property<MessageData> conversation = new Property<>(7, 8, "conversation");

    public final static Property<MessageData> threadJid = new Property<>(8, 9, "threadJid");

    public final static Property<MessageData> sipId = new Property<>(9, 10, "sipId");

    public final static Property<MessageData> roomId = new Property<>(10, 11, "roomId");

    public final static Property<MessageData> idpId = new Property<>(11, 12, "idpId");

    public final static Property<MessageData> idpTitle = new Property<>(12, 13, "idpTitle");

    public final static Property<MessageData> questionStyle = new Property<>(13, 14, "questionStyle");

    public final static Property<MessageData> oldSubject = new Property<>(14, 15, "oldSubject", false, "oldSubject", EncryptionConverter.class, String.class);

    public final static Property<MessageData> newSubject = new Property<>(15, 16, "newSubject", false, "newSubject", EncryptionConverter.class, String.class);

    public final static Property<MessageData> deletedByUserJid = new Property<>(16, 17, "deletedByUserJid");

    public final static Property<MessageData> type = new Property<>(17, 18, "type", false, "type", MessageTypeConverter.class, MessageType.class);

    public final static Property<MessageData> status = new Property<>(18, 19, "status", false, "status", MessageStatusConverter.class, MessageStatus.class);

    public final static Property<MessageData> checksumStatus = new Property<>(19, 20, "checksumStatus", false, "checksumStatus", ChecksumStatusConverter.class, ChecksumStatus.class);

    public final static Property<MessageData> created = new Property<>(20, 21, "created");

    public final static Property<MessageData> lifespan = new Property<>(21, 22, "lifespan");

    public final static Property<MessageData> numLikes = new Property<>(22, 23, "numLikes");

    public final static Property<MessageData> latitude = new Property<>(23, 24, "latitude");

    public final static Property<MessageData> longitude = new Property<>(24, 25, "longitude");

    public final static Property<MessageData> isOwner = new Property<>(25, 26, "isOwner");

    public final static Property<MessageData> inOrder = new Property<>(26, 27, "inOrder");

    public final static Property<MessageData> received = new Property<>(27, 28, "received");

    public final static Property<MessageData> deleted = new Property<>(28, 29, "deleted");

    public final static Property<MessageData> hasSeen = new Property<>(29, 30, "hasSeen");

    public final static Property<MessageData> hasLiked = new Property<>(30, 31, "hasLiked");

    public final static Property<MessageData> multiAnswer = new Property<>(31, 32, "multiAnswer");

    public final static Property<MessageData> chatDataId = new Property<>(32, 33, "chatDataId", 0);

    public final static Property<MessageData> userDataId = new Property<>(33, 34, "userDataId", 0);

    public final static Property<MessageData> firstSendAttempt = new Property<>(34, 35, "firstSendAttempt");

    @SuppressWarnings("unchecked")
    public final static Property<MessageData>[] __ALL_PROPERTIES = new Property[] {
            id,
            referenceId,
            message,
            userJid,
            byJid,
            client,
            checksum,
            conversation,
            threadJid,
            sipId,
            roomId,
            idpId,
            idpTitle,
            questionStyle,
            oldSubject,
            newSubject,
            deletedByUserJid,
            type,
            status,
            checksumStatus,
            created,
            lifespan,
            numLikes,
            latitude,
            longitude,
            isOwner,
            inOrder,
            received,
            deleted,
            hasSeen,
            hasLiked,
            multiAnswer,
            chatDataId,
            userDataId,
            firstSendAttempt
    };

    public final static Property<MessageData> __ID_PROPERTY = id;

    public final static b_2<MessageData, Chat> chatData;

    public final static b_2<MessageData, UserInfo> userData;

    public final static b_2<MessageData, Attachment> attachmentData;

    public final static b_2<MessageData, MessagePayload> payloadData;

    static {
        chatData = new b_2<>(__INSTANCE, Chat_.__INSTANCE, chatDataId, new h_2<MessageData, Chat>() {
            @Override
            public ToOne<Chat> getToOne(MessageData entity) {
                return entity.getChatData();
            }
        });
        userData = new b_2<>(__INSTANCE, UserInfo_.__INSTANCE, userDataId, new h_2<MessageData, UserInfo>() {
            @Override
            public ToOne<UserInfo> getToOne(MessageData entity) {
                return entity.getUserData();
            }
        });
        attachmentData = new b_2<>(__INSTANCE, Attachment_.__INSTANCE, new g_2<MessageData>() {
            @Override
            public List<Attachment> getToMany(MessageData entity) {
                return entity.getAttachmentData();
            }
        }, Attachment_.messageDataRelationId, new h_2<Attachment, MessageData>() {
            @Override
            public ToOne<MessageData> getToOne(Attachment entity) {
                return entity.getMessageDataRelation();
            }
        });
        payloadData = new b_2<>(__INSTANCE, MessagePayload_.__INSTANCE, new g_2<MessageData>() {
            @Override
            public List<MessagePayload> getToMany(MessageData entity) {
                return entity.getPayloadData();
            }
        }, MessagePayload_.messageDataId, new h_2<MessagePayload, MessageData>() {
            @Override
            public ToOne<MessageData> getToOne(MessagePayload entity) {
                return entity.getMessageData();
            }
        });
    }

    @Override
    public Property<MessageData>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<MessageData> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public c6.b_2<MessageData> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public a_2<MessageData> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Class<MessageData> getEntityClass() {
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

    public static final class MessageDataIdGetter implements c6.b_2<MessageData> {
        @Override
        public long getId(MessageData object) {
            return object.getId();
        }
    }
}
